/*
 * Runs on the UI thread once an export finishes: it shows a short toast and dismisses the progress
 * dialog that ExportStartRunnable created.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.widget.Toast;

class ExportFinishedRunnable implements Runnable {

    final ExportProgressListener listener;

    ExportFinishedRunnable(ExportProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.parent.activity.getApplicationContext(), "Finished!", Toast.LENGTH_SHORT).show();
        listener.dialog.dismiss();
    }
}
