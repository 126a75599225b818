/*
 * When a preceding animation ends, swaps the menu icon to the open drawable. It then plays a 300
 * ms set that fades alpha up to 1 while rotating from 1 to -90 degrees.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;

class IconSwapToOpenListener implements Animator.AnimatorListener {
    final FloatingActionMenu menu;

    IconSwapToOpenListener(FloatingActionMenu menu) {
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
        this.menu.menuIcon.setImageDrawable(this.menu.openIcon);
        ObjectAnimator fabAlpha = ObjectAnimator.ofFloat(this.menu.menuIcon, "alpha", new float[]{1.0f});
        fabAlpha.setDuration(150);
        // No listener resets rotation afterwards, so the icon is left at -90 degrees.
        ObjectAnimator fabRotation = ObjectAnimator.ofFloat(this.menu.menuIcon, "rotation", new float[]{1.0f, -90.0f});
        this.menu.openIconAnimation.play(fabAlpha).with(fabRotation);
        this.menu.openIconAnimation.setInterpolator(this.menu.iconInterpolator);
        // This duration overrides the 150 ms given to fabAlpha, for both children.
        this.menu.openIconAnimation.setDuration(300);
        this.menu.openIconAnimation.start();
    }
}
