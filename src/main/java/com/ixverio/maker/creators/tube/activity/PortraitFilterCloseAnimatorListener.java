/*
 * Drives view state while the portrait filter panel closes. At the start, mInstantActionOpen drops
 * to false and the active knob becomes visible at zero alpha. At the end, the panel and the
 * hidden-state knob become INVISIBLE, and border2 returns to the record drawer colour. Because the
 * flag is cleared at the start, it already reads closed while the animation runs.
 */
package com.ixverio.maker.creators.tube.activity;

import android.animation.Animator;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppUtils;

class PortraitFilterCloseAnimatorListener implements Animator.AnimatorListener {
    final DZVideoEditingActivity activity;

    PortraitFilterCloseAnimatorListener(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.activity.mInstantActionOpen = false;
        this.activity.nobActive.setVisibility(0);
        this.activity.nobActive.setAlpha(0.0f);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.activity.mFilterPortraitParent.setVisibility(4);
        this.activity.findViewById(R.id.border2).setBackgroundColor(AppUtils.getColor(this.activity.getBaseContext(), R.color.color_drawer_record));
        this.activity.nobHidden.setVisibility(4);
    }
}
