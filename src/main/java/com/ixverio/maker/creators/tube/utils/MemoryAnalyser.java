/*
 * Runs a check on the caller's Handler that posts itself again each time. start cancels any
 * earlier run and then posts the check. stop removes the pending post and drops the handler and
 * callback, so a later start begins fresh.
 */
package com.ixverio.maker.creators.tube.utils;

import android.os.Handler;

/**
 * Checks the heap once a second while started and tells the callback once, then stops, when
 * less than a tenth of it is left.
 */
public class MemoryAnalyser {
    private static final long INTERVAL_MS = 1000;
    private Handler mHandler;
    private MemoryAnalyserCallback mCallback;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            if (isMemoryLow()) {
                // Copied before stop() clears mCallback, so the callback can still be called once
                // the schedule is torn down.
                MemoryAnalyserCallback callback = mCallback;
                stop();
                callback.onMemoryError();
            } else {
                mHandler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public void start(Handler handler, MemoryAnalyserCallback callback) {
        stop();
        mHandler = handler;
        mCallback = callback;
        mHandler.postDelayed(mCheck, INTERVAL_MS);
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mHandler = null;
        mCallback = null;
    }

    static boolean isMemoryLow() {
        Runtime runtime = Runtime.getRuntime();
        // Heap the app can still grow into: max minus used (total minus free). Example: max 256
        // MB, total 200, free 20 gives 76 MB, above the 25.6 MB limit.
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return free < runtime.maxMemory() / 10;
    }
}
