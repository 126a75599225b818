/*
 * Maps vertical swipes on the instant-effect area to the activity: a swipe up pops the
 * instant-effect layout up and a swipe down hides it. Taps and horizontal swipes are ignored,
 * unlike InstantEffectSwipeTapListener, which also handles a single tap.
 */
package com.ixverio.maker.creators.tube.activity;

import android.content.Context;

import com.ixverio.maker.creators.tube.customui.SwipeGestureDetector;

class InstantEffectSwipeListener extends SwipeGestureDetector {
    final DZVideoEditingActivity activity;

    InstantEffectSwipeListener(DZVideoEditingActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void singleTap() {
    }

    @Override
    public void onSwipeRight() {
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeTop() {
        this.activity.popupInstantEffectLayout();
    }

    @Override
    public void onSwipeBottom() {
        this.activity.hideInstantEffectLayout();
    }
}
