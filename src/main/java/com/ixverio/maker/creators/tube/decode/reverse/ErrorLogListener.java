/*
 * Encoder listener that logs each reported error under the worker's tag and returns false. It only
 * logs and does not stop the worker.
 */
package com.ixverio.maker.creators.tube.decode.reverse;

import android.util.Log;

import com.globaldelight.multimedia.model.EncoderFileListener;

class ErrorLogListener implements EncoderFileListener {
    final ReverseVideoWorker worker;

    ErrorLogListener(ReverseVideoWorker worker) {
        this.worker = worker;
    }

    @Override
    public boolean onFilterFile(String error) {
        Log.e(ReverseVideoWorker.TAG, "onErrorOccurred: " + error);
        return false;
    }
}
