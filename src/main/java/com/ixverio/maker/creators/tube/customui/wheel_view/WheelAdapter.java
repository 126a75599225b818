/*
 * Supplies a wheel's item count and, for each position, that item's text and drawable.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

import android.graphics.drawable.Drawable;

public interface WheelAdapter {
    int getCount();
    String getItemText(int position);
    Drawable getDrawable(int pos);
}
