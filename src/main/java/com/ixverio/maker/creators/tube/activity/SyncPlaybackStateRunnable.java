/*
 * Pushes whether the player fragment is playing to the current fragment helper; the body matches
 * SyncPlayStateRunnable.
 */
package com.ixverio.maker.creators.tube.activity;

class SyncPlaybackStateRunnable implements Runnable {
    final DZEditActivity activity;

    SyncPlaybackStateRunnable(DZEditActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void run() {
        activity.mCurrentFragmentHelper.setPlaying(activity.mPlayerFragment.isPlaying());
    }
}
