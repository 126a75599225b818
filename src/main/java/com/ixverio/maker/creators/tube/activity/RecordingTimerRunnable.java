/*
 * Shows the elapsed recording time, read from the capture fragment, in the toolbar, then reposts
 * itself every 500 ms. It keeps ticking until its callbacks are removed from mRecordTimerHandler.
 */
package com.ixverio.maker.creators.tube.activity;

import com.ixverio.maker.creators.tube.R;

import java.util.Locale;

class RecordingTimerRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    RecordingTimerRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mTimeInMilliSecond = this.activity.mLiveVideoCaptureFragment.getRecordingTime();
        // Example: 3,725,400 ms gives 3725 s, which splits into 62 min and 5 s, then into 1 h and
        // 2 min; the format string receives 1, 2 and 5.
        int seconds = (int) (this.activity.mTimeInMilliSecond / 1000);
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        seconds %= 60;
        this.activity.mToolbarText.setText(String.format(Locale.getDefault(), this.activity.getString(R.string.recording_duration_format), new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)}));
        // Refresh the elapsed time every half second
        this.activity.mRecordTimerHandler.postDelayed(this, 500);
    }
}
