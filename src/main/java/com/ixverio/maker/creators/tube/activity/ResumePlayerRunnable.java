/*
 * Resumes playback and, outside clip mode, the timeline, then reports the player's actual playing
 * state to the current fragment helper.
 */
package com.ixverio.maker.creators.tube.activity;

class ResumePlayerRunnable implements Runnable {
    final DZEditActivity activity;

    ResumePlayerRunnable(DZEditActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void run() {
        // Does nothing when no player fragment is attached.
        if(activity.mPlayerFragment != null) {
            activity.mPlayerFragment.resumePlayer();
            if (activity.mCurrentMode != EditMode.CLIP) {
                activity.mTimelineController.resume();
            }
            activity.mCurrentFragmentHelper.setPlaying(activity.mPlayerFragment.isPlaying());
        }
    }
}
