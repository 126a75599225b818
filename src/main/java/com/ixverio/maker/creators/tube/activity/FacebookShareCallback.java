/*
 * Receives the outcome of a share request for the activity: success does nothing, and cancellation
 * is only written to the debug log.
 */
package com.ixverio.maker.creators.tube.activity;

import android.util.Log;

class FacebookShareCallback {
    final DZVideoEditingActivity activity;

    FacebookShareCallback(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(Object o) {
    }

    public void onCancel() {
        Log.d("facebook test", "onCancel: ");
    }
}
