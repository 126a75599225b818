/*
 * Turns renderer start and stop notifications into background changes on the UI thread through
 * runOnUi: transparent on start, and the stored colour on stop. Both changes are dropped while the
 * fragment is detached.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import com.ixverio.maker.creators.tube_framework.listener.StateCallback;

class PreviewListener implements StateCallback {
    final CameraFragment fragment;

    PreviewListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStarted() {
        fragment.runOnUi(new ClearPreviewTask(this));
    }

    @Override
    public void onStopped() {
        fragment.runOnUi(new RestorePreviewTask(this));
    }
}
