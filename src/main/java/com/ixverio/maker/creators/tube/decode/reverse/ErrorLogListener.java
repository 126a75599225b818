package com.ixverio.maker.creators.tube.decode.reverse;

import android.util.Log;

import com.globaldelight.multimedia.b.g;

/**
 * Only logs writer errors and never stops the worker itself.
 */
class ErrorLogListener implements g {
    final ReverseVideoWorker worker;

    ErrorLogListener(ReverseVideoWorker worker) {
        this.worker = worker;
    }

    @Override
    public boolean a_(String error) {
        Log.e(ReverseVideoWorker.TAG, "onErrorOccurred: " + error);
        return false;
    }
}
