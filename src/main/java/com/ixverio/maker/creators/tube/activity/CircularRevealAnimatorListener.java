/*
 * Completes the circular reveal of the editing screen in either direction. With direction true,
 * the capture fragment is told at the end that the reveal is shown. With direction false, the
 * fragment is told at the start that the reveal is hiding, and at the end the root becomes
 * invisible and the activity finishes with no exit transition. End and cancel both clear the
 * shared circularReveal animator so the next reveal starts fresh.
 */
package com.ixverio.maker.creators.tube.activity;

import android.animation.Animator;

class CircularRevealAnimatorListener implements Animator.AnimatorListener {
    private final boolean direction;
    final DZVideoEditingActivity activity;

    CircularRevealAnimatorListener(DZVideoEditingActivity activity, boolean direction) {
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (!this.direction) {
            this.activity.mLiveVideoCaptureFragment.onRevealHiding();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (this.activity.circularReveal != null) {
            this.activity.circularReveal.removeAllListeners();
            this.activity.circularReveal = null;
        }
        if (this.direction) {
            this.activity.mLiveVideoCaptureFragment.onRevealShown();
            return;
        }
        this.activity.mRootView.setVisibility(4);
        this.activity.finish();
        // Passing 0, 0 turns off the default window animation, because the reveal has already
        // animated the exit.
        this.activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // A cancelled reveal neither finishes the activity nor notifies the fragment; it only
        // detaches and clears the shared animator.
        if (this.activity.circularReveal != null) {
            this.activity.circularReveal.removeAllListeners();
            this.activity.circularReveal = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
