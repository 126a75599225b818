/*
 * Starts leaving the recording screen: the capture fragment prepares for exit and is told the
 * reveal is hiding, then the activity runs its circular reveal in the hiding direction.
 */
package com.ixverio.maker.creators.tube.activity;

class RecordingStopRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    RecordingStopRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mLiveVideoCaptureFragment.prepareForExit();
        this.activity.mLiveVideoCaptureFragment.onRevealHiding();
        this.activity.circularRevealActivity(false);
    }
}
