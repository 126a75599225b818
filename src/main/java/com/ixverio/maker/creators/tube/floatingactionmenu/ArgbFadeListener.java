/*
 * Animator update listener that repaints the menu background on each animation frame, using the
 * fixed red, green and blue and an alpha taken from that frame.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.animation.ValueAnimator;
import android.graphics.Color;

class ArgbFadeListener implements ValueAnimator.AnimatorUpdateListener {
    final int blue;

    final int green;

    final FloatingActionMenu menu;

    final int red;

    ArgbFadeListener(FloatingActionMenu menu, int red, int green, int blue) {
        this.menu = menu;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must yield Integer values from 0 to 255. For example, 128 with black gives
        // half-transparent black.
        this.menu.setBackgroundColor(Color.argb(((Integer) animation.getAnimatedValue()).intValue(), this.red, this.green, this.blue));
    }
}
