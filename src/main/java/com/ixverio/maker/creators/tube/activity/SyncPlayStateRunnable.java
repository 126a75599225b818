/*
 * Copies the player fragment's playing flag into the current fragment helper, reading it when run
 * rather than at construction.
 */
package com.ixverio.maker.creators.tube.activity;

class SyncPlayStateRunnable implements Runnable {
    final DZEditActivity activity;
    SyncPlayStateRunnable(DZEditActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void run() {
        activity.mCurrentFragmentHelper.setPlaying(activity.mPlayerFragment.isPlaying());
    }
}
