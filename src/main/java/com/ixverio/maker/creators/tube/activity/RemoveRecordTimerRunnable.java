/*
 * When run while the activity still has a capture fragment, it removes its own pending posts from
 * the handler it was given; other callbacks on that handler stay queued.
 */
package com.ixverio.maker.creators.tube.activity;

import android.os.Handler;

class RemoveRecordTimerRunnable implements Runnable {
    private final Handler handler;
    final DZVideoEditingActivity activity;

    RemoveRecordTimerRunnable(DZVideoEditingActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (this.activity.mLiveVideoCaptureFragment != null) {
            this.handler.removeCallbacks(this);
        }
    }
}
