/*
 * Restores the menu icon after the close rotation ends. It keeps the close drawable and undoes the
 * mirroring and rotation set by the swap-to-close step.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.animation.Animator;

class IconResetListener implements Animator.AnimatorListener {
    final IconSwapToCloseListener parent;

    IconResetListener(IconSwapToCloseListener parent) {
        this.parent = parent;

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
        // An animator's cancel also reports end, so this reset runs on cancel too.
        this.parent.menu.menuIcon.setImageDrawable(this.parent.menu.closeIcon);
        this.parent.menu.menuIcon.setScaleX(1.0f);
        this.parent.menu.menuIcon.setRotation(0.0f);
    }
}
