/*
 * Receives the renderer's file-ready callback. Only when a recording started through
 * startRecording is still pending does it post one NotifyStoppedTask to the surface view's queue.
 * It always returns true.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import com.ixverio.maker.creators.tube.render.CameraFrameListener;

class RecordingStopListener implements CameraFrameListener {
    final CameraFragment fragment;

    RecordingStopListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onFileReady(String path) {
        if (fragment.recordingPending) {
            fragment.recordingPending = false;
            fragment.surfaceView.post(new NotifyStoppedTask(this));
        }
        return true;
    }
}
