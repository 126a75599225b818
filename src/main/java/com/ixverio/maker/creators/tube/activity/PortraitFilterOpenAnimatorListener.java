/*
 * The opening counterpart of the portrait close listener. At the start, before any frame runs, the
 * panel and the hidden-state knob become visible at zero alpha, mInstantActionOpen turns true and
 * border2 takes the knob background colour. At the end, the active knob becomes INVISIBLE. A
 * cancelled open leaves the flag true and the active knob visible.
 */
package com.ixverio.maker.creators.tube.activity;

import android.animation.Animator;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppUtils;

class PortraitFilterOpenAnimatorListener implements Animator.AnimatorListener {
    final DZVideoEditingActivity activity;

    PortraitFilterOpenAnimatorListener(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.activity.mFilterPortraitParent.setVisibility(0);
        this.activity.mFilterPortraitParent.setAlpha(0.0f);
        this.activity.nobHidden.setVisibility(0);
        this.activity.nobHidden.setAlpha(0.0f);
        this.activity.mInstantActionOpen = true;
        this.activity.findViewById(R.id.border2).setBackgroundColor(AppUtils.getColor(this.activity.getBaseContext(), R.color.color_background_nob));
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.activity.nobActive.setVisibility(4);
    }
}
