/*
 * Handles the export dialog's Cancel button by cancelling the activity's current exporter, reached
 * through the parent references; it does nothing if no exporter exists yet.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.content.DialogInterface;

class CancelExportListener implements DialogInterface.OnClickListener {
    final ExportStartRunnable parent;
    CancelExportListener(ExportStartRunnable parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(parent.listener.parent.activity.exporter != null) {
            parent.listener.parent.activity.exporter.cancel();
        }
    }
}
