/*
 * Runs on the UI thread after a successful reverse: it shows a short toast and dismisses the
 * progress dialog.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.widget.Toast;

class ReverseFinishedRunnable implements Runnable {
    final ReverseProgressListener parent;
    ReverseFinishedRunnable(ReverseProgressListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(parent.parent.activity.getApplicationContext(), "Finished!", Toast.LENGTH_SHORT).show();
        parent.dialog.dismiss();
    }
}
