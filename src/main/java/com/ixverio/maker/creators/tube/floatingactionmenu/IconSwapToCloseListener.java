/*
 * When a preceding animation ends, swaps the menu icon to the close drawable and plays a second
 * stage. That stage fades alpha up to 1 while rotating from 0 to 90 degrees, and IconResetListener
 * then restores the icon.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;

class IconSwapToCloseListener implements Animator.AnimatorListener {
    final FloatingActionMenu menu;

    IconSwapToCloseListener(FloatingActionMenu menu) {
        this.menu = menu;

    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.menu.menuIcon.setImageDrawable(this.menu.closeIcon);
        // The icon is mirrored horizontally here. IconResetListener sets scale back to 1 and
        // rotation to 0 when the rotation ends.
        this.menu.menuIcon.setScaleX(-1.0f);
        ObjectAnimator fabAlpha = ObjectAnimator.ofFloat(this.menu.menuIcon, "alpha", new float[]{1.0f});
        fabAlpha.setDuration(150);
        ObjectAnimator fabRotation = ObjectAnimator.ofFloat(this.menu.menuIcon, "rotation", new float[]{0.0f, 90.0f});
        fabRotation.addListener(new IconResetListener(this));
        this.menu.closeIconAnimation.play(fabRotation).with(fabAlpha);
        this.menu.closeIconAnimation.setInterpolator(this.menu.iconInterpolator);
        // A set's duration applies to every child, so both animations run for 300 ms despite the
        // 150 ms set on fabAlpha.
        this.menu.closeIconAnimation.setDuration(300);
        this.menu.closeIconAnimation.start();
    }
}
