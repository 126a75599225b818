/*
 * Mirrors the close listener for opening the landscape filter panel. At the start, the panel and
 * the hidden-state knob become visible but fully transparent at zero alpha. At the end, the active
 * knob becomes INVISIBLE. Because cancel does nothing, a cancelled open leaves the active knob
 * shown.
 */
package com.ixverio.maker.creators.tube.activity;

import android.animation.Animator;

class LandscapeFilterOpenAnimatorListener implements Animator.AnimatorListener {
    final DZVideoEditingActivity activity;

    LandscapeFilterOpenAnimatorListener(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.activity.mFilterLandscapeParent.setVisibility(0);
        this.activity.mFilterLandscapeParent.setAlpha(0.0f);
        this.activity.mNobHiddenLandscape.setVisibility(0);
        this.activity.mNobHiddenLandscape.setAlpha(0.0f);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.activity.mNobActiveLandscape.setVisibility(4);
    }
}
