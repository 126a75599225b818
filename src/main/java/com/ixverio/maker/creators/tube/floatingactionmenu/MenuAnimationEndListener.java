/*
 * When the animation it is attached to ends, notifies the menu's start listener by posting to the
 * UI handler.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.animation.Animator;

class MenuAnimationEndListener implements Animator.AnimatorListener {
    final FloatingActionMenu menu;

    MenuAnimationEndListener(FloatingActionMenu menu) {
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
        // The callback is posted rather than called directly, so it runs on a later pass of the
        // handler's loop. End also fires after a cancel.
        this.menu.uiHandler.post(new MenuStartNotifier(this));
    }
}
