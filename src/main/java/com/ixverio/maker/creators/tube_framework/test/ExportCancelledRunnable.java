/*
 * Runs on the UI thread once an export is cancelled: it shows a short toast and dismisses the
 * progress dialog that ExportStartRunnable created.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.widget.Toast;

class ExportCancelledRunnable implements Runnable {

    final ExportProgressListener listener;

    ExportCancelledRunnable(ExportProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.parent.activity.getApplicationContext(), "Cancelled!", Toast.LENGTH_SHORT).show();
        listener.dialog.dismiss();
    }
}
