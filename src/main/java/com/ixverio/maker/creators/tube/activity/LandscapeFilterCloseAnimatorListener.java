/*
 * Drives view state while the landscape filter panel closes. At the start, the active knob becomes
 * visible but starts at zero alpha. At the end, the panel and the hidden-state knob become
 * INVISIBLE. Cancel and repeat change nothing.
 */
package com.ixverio.maker.creators.tube.activity;

import android.animation.Animator;

class LandscapeFilterCloseAnimatorListener implements Animator.AnimatorListener {
    final DZVideoEditingActivity activity;

    LandscapeFilterCloseAnimatorListener(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.activity.mNobActiveLandscape.setVisibility(0);
        this.activity.mNobActiveLandscape.setAlpha(0.0f);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.activity.mFilterLandscapeParent.setVisibility(4);
        this.activity.mNobHiddenLandscape.setVisibility(4);
    }
}
