/*
 * Hides the play/pause button and resets its alpha and both scales to 1, so it starts at full size
 * and opacity when next shown.
 */
package com.ixverio.maker.creators.tube.activity;

import android.view.View;

class HidePlayPauseButtonRunnable implements Runnable {

    final DZEditActivity activity;

    HidePlayPauseButtonRunnable(DZEditActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void run() {
        activity.mPlayPauseButton.setVisibility(View.GONE);
        activity.mPlayPauseButton.setAlpha(1.0f);
        activity.mPlayPauseButton.setScaleX(1.0f);
        activity.mPlayPauseButton.setScaleY(1.0f);
    }
}
