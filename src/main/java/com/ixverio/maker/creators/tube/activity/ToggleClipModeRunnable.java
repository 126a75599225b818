/*
 * Prepares the movie and timeline for clip mode, then pauses the player if it is playing or
 * restarts it otherwise.
 */
package com.ixverio.maker.creators.tube.activity;

class ToggleClipModeRunnable implements Runnable {
    final DZEditActivity activity;

    ToggleClipModeRunnable(DZEditActivity activityParam) {
        activity = activityParam;
    }
    @Override
    public void run() {
        DZDazzleApplication.getMovie().prepareForClipMode();
        activity.mTimelineController.enterClipMode();
        if (activity.isPlaying()) {
            // mEnterClip is set only on the playing path, and before the pause call.
            activity.mEnterClip = true;
            activity.mPlayerFragment.pausePlayer();
        }
        else {
            activity.mPlayerFragment.restartPlayer();
        }
    }
}
