/*
 * Starts exporting the current edit to a fixed file in external storage. The exporter is stored on
 * the activity so that the dialog's Cancel button can reach it, and progress goes to a new
 * ExportProgressListener.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.os.Environment;
import android.view.View;

class SaveClickListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    SaveClickListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exporter = activity.player.createExporter();
        activity.exporter.export(
                Environment.getExternalStorageDirectory() + "/savedExport.mp4",
                new ExportProgressListener(this));
    }
}
