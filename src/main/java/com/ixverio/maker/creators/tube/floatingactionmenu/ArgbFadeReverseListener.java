/*
 * Performs the same per-frame background update as the forward fade listener: red, green and blue
 * are fixed at construction and alpha comes from the animator's current value.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.animation.ValueAnimator;
import android.graphics.Color;

class ArgbFadeReverseListener implements ValueAnimator.AnimatorUpdateListener {
    final int blue;

    final int green;

    final FloatingActionMenu menu;

    final int red;

    ArgbFadeReverseListener(FloatingActionMenu menu, int red, int green, int blue) {
        this.menu = menu;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Whether alpha rises or falls depends only on the animator's value range, and the cast
        // requires Integer values.
        this.menu.setBackgroundColor(Color.argb(((Integer) animation.getAnimatedValue()).intValue(), this.red, this.green, this.blue));
    }
}
