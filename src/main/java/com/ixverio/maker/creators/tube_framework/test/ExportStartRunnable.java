/*
 * Builds and shows the export progress dialog on the UI thread. It stores the dialog in the
 * listener so the later runnables can dismiss it.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ExportStartRunnable implements Runnable {
    final ExportProgressListener listener;
    ExportStartRunnable(ExportProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog = new ProgressDialog(listener.parent.activity);
        listener.dialog.setMessage("Saving your movie...");
        // The back key and outside taps can't close the dialog, so the Cancel button is the user's
        // only way out.
        listener.dialog.setCancelable(false);
        listener.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CancelExportListener(this));
        listener.dialog.show();
    }
}
