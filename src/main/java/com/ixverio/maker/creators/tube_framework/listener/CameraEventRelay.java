/*
 * Relays camera engine events to the renderer's recording callback, skipping each forward when
 * that callback is null, and updates shared renderer state along the way. On a camera switch it
 * rereads the facing from the engine, recomputes the orientation index and texture matrix, and
 * resets the filter's mirror and zoom. When the preview is ready it marks a reset pending and
 * copies the preview size. When focus ends it locks focus and stops the focus timer. Several
 * events have empty handlers.
 */
package com.ixverio.maker.creators.tube_framework.listener;

import com.ixverio.maker.creators.tube_framework.camera.CameraEventListener;

import java.util.Timer;

class CameraEventRelay implements CameraEventListener {

    final CameraPreviewRenderer owner;

    CameraEventRelay(CameraPreviewRenderer player) {
        owner = player;
    }

    @Override
    public void onCameraStarted() {

    }

    @Override
    public void onCaptureStateChanged(boolean b) {
        if (owner.recordingCallback != null)
            owner.recordingCallback.onCaptureStateChanged(b);
    }

    @Override
    public void onCameraSwitched() {
        if (owner.recordingCallback != null)
            owner.recordingCallback.onCameraSwitched();
        owner.isFrontCamera = owner.cameraEngine.isFrontFacing();
        if (owner.isFrontCamera) {
            // The front camera adds 180 degrees before dividing by 90: a display rotation of 90
            // gives (270 % 360) / 90 = 3, while the back camera below gets 90 / 90 = 1. For
            // rotations of 0, 90, 180 and 270 the index stays within 0 to 3 and picks one of the
            // precomputed matrices.
            owner.orientation = ((owner.cameraEngine.getDisplayRotation() + 180) % 360) / 90;
            owner.texMatrix = owner.rotationMatrices.front[owner.orientation];
        } else {
            owner.orientation = owner.cameraEngine.getDisplayRotation() / 90;
            owner.texMatrix = owner.rotationMatrices.back[owner.orientation];
        }
        if (owner.filterRenderer != null) {
            owner.filterRenderer.setMirrored(owner.isFrontCamera);
            owner.filterRenderer.setZoom(0.0f);
        }
        // The new transform is passed on the handler thread through START_PASS_TRANSFORM, and only
        // once a camera listener is set.
        if (owner.cameraListener != null)
            owner.handler.sendMessage(owner.handler.obtainMessage(PlayerHandler.START_PASS_TRANSFORM));
    }

    @Override
    public void onRecordingChanged(boolean b) {
        if (owner.recordingCallback != null)
            owner.recordingCallback.onRecordingChanged(b);

    }

    @Override
    public void onCameraReleased() {

    }

    @Override
    public void onMirrorChanged(boolean flipped) {
        if (owner.recordingCallback != null)
            owner.recordingCallback.onMirrorChanged(flipped);
    }

    @Override
    public void onPreviewReady() {
        owner.resetPending = true;
        // The renderer takes its source size from the engine's preview size before the callback
        // hears that the preview is ready.
        owner.setSourceSize(owner.cameraEngine.getPreviewWidth(), owner.cameraEngine.getPreviewHeight());
        if (owner.recordingCallback != null)
            owner.recordingCallback.onPreviewReady();
    }

    @Override
    public void onFocusEnded(boolean isSuccess) {
        // Locking focus here makes a later AutoHideTask run do nothing. The timer is cancelled,
        // purged and cleared only if one exists, and the callback is told the real result.
        owner.focusLocked = true;
        Timer timer = owner.focusTimer;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            owner.focusTimer = null;
        }
        if (owner.recordingCallback != null)
            owner.recordingCallback.onFocusEnded(isSuccess);
    }

    @Override
    public void onRecordingStarted() {
        if (owner.recordingCallback != null)
            owner.recordingCallback.onRecordingStarted();
    }

    @Override
    public void onFlashChanged(boolean b) {
        if (owner.recordingCallback != null)
            owner.recordingCallback.onFlashChanged(b);
    }

    @Override
    public void onCameraBusy() {

    }

    @Override
    public void onZoomChanged() {
        if (owner.recordingCallback != null)
            owner.recordingCallback.onZoomChanged();
    }

    @Override
    public void onError() {
        // The view is invalidated even when no callback is set. With no callback, a stack trace is
        // printed in place of the report.
        owner.invalidateView();
        if (owner.recordingCallback != null)
            owner.recordingCallback.onError();
        else
            new NullPointerException().printStackTrace();
    }

    @Override
    public void onStateChanged() {
        if (owner.recordingCallback != null)
            owner.recordingCallback.onStateChanged();
    }
}
