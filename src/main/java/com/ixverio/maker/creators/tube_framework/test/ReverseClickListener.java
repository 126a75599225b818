/*
 * Starts reversing a fixed video file in external storage into a second file. A progress dialog
 * with a Cancel button stays up meanwhile and can't be dismissed any other way. The reverser is
 * stored on the activity so that ReverseCancelListener can reach it.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import com.ixverio.maker.creators.tube_framework.assets.AudioClipLoaderFactory;

class ReverseClickListener implements View.OnClickListener {
    final VZTestEditActivity activity;
    ReverseClickListener(VZTestEditActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // Each tap makes a new reverser and replaces the previous one on the activity.
        activity.reverser = AudioClipLoaderFactory.createReverser();
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Reversing your movie...");
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ReverseCancelListener(this));
        dialog.show();
        // The listener is attached before reverse starts. It carries the dialog so that the
        // finished or error runnable can dismiss it.
        activity.reverser.setListener(new ReverseProgressListener(this, dialog));
        activity.reverser.reverse(
                Environment.getExternalStorageDirectory() + "/test.mp4",
                Environment.getExternalStorageDirectory() + "/reversed.mp4");
    }
}
