/*
 * Receives export events from the exporter and moves each one onto the UI thread with
 * runOnUiThread, because the dialog and the toasts must be touched there.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.app.ProgressDialog;

class ExportProgressListener implements com.ixverio.maker.creators.tube_framework.editor.ExportListener {
    /**
     * Set by ExportStartRunnable. The cancelled and finished runnables dismiss it, so they rely on
     * the start event having been handled first.
     */
    ProgressDialog dialog;

    final SaveClickListener parent;
    ExportProgressListener(SaveClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onExportStart() {
        parent.activity.runOnUiThread(new ExportStartRunnable(this));
    }

    @Override
    public void onExportCancelled() {
        parent.activity.runOnUiThread(new ExportCancelledRunnable(this));
    }

    @Override
    public void onExportFinished() {
        parent.activity.runOnUiThread(new ExportFinishedRunnable(this));
    }
}
