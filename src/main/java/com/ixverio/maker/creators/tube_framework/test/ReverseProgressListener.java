/*
 * Receives reverser callbacks and sends the outcome to the UI thread. onError also serves as the
 * completion signal, and VZNoError there means success.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.app.ProgressDialog;

import com.ixverio.maker.creators.tube_framework.listener.PlayerListener2;
import com.ixverio.maker.creators.tube_framework.model.PlayerError;

class ReverseProgressListener implements PlayerListener2 {
    final ReverseClickListener parent;
    final ProgressDialog dialog;
    ReverseProgressListener(ReverseClickListener parent, ProgressDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onProgress(int frame) {
    }

    @Override
    public void onError(PlayerError playerError) {
        // Success and failure share this callback, so the code picks the runnable: VZNoError gives
        // the finished runnable, and anything else gives the error runnable.
        if(playerError == PlayerError.VZNoError) {
            parent.activity.runOnUiThread(new ReverseFinishedRunnable(this));
        }
        else {
            parent.activity.runOnUiThread(new ReverseErrorRunnable(this, playerError));
        }
    }
}
