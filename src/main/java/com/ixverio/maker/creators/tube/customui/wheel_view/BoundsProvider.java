/*
 * A strategy that writes a WheelItem's bounds into a Rect the caller supplies.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

import android.graphics.Rect;

public interface BoundsProvider {
    void computeBounds(WheelItem item, Rect rect);
}
