/*
 * A callback that is given the wheel, a drawable and the index of the item it belongs to.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

import android.graphics.drawable.Drawable;

public interface OnDrawableChangeListener {
    void onItemDrawn(WheelView wheel, Drawable drawable, int index);
}
