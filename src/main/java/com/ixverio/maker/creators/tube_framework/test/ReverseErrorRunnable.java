/*
 * Runs on the UI thread when reversing ends with an error code other than VZNoError. It shows a
 * toast and then dismisses the progress dialog.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.widget.Toast;

import com.ixverio.maker.creators.tube_framework.model.PlayerError;

class ReverseErrorRunnable implements Runnable {
    final ReverseProgressListener parent;
    final PlayerError error;
    ReverseErrorRunnable(ReverseProgressListener parent, PlayerError error) {
        this.parent = parent;
        this.error = error;
    }

    @Override
    public void run() {
        // Only VZCancelledOperation gets the cancel message; every other code, whatever its cause,
        // shows the generic one.
        if(error == PlayerError.VZCancelledOperation) {
            Toast.makeText(parent.parent.activity.getApplicationContext(), "Cancelled!", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(parent.parent.activity.getApplicationContext(), "Unknown Error!", Toast.LENGTH_SHORT).show();
        }
        parent.dialog.dismiss();
    }
}
