package com.ixverio.maker.creators.tube_framework.camera;

/**
 * Camera events. The engine reports under one set of names (CameraEventRelay implements them), the
 * renderer reports under another, and the recorder side implements a third
 * (CameraEventForwarder); the first two default to the recorder's names.
 */
public interface CameraEventListener {
    // The recorder's names.
    default void onInitialized() {
    }

    default void onFlipped(boolean isBack) {
    }

    default void onOpened() {
    }

    default void onFlashToggled(boolean on) {
    }

    default void onClosed() {
    }

    default void onAudioChanged(boolean audible) {
    }

    default void onPresetChanged() {
    }

    default void onFocusDone(boolean result) {
    }

    default void onReady() {
    }

    default void onTorchChanged(boolean on) {
    }

    default void onFirstFrameAfterFlip() {
    }

    default void onError() {
    }

    default void onFirstFrameRendered() {
    }

    default void onRecordingStarted() {
    }

    // The engine's names.
    default void onCameraStarted() {
    }

    default void onCaptureStateChanged(boolean b) {
        onTorchChanged(b);
    }

    default void onCameraSwitched() {
        onFlipped(true);
    }

    default void onRecordingChanged(boolean b) {
        onAudioChanged(b);
    }

    default void onCameraReleased() {
    }

    default void onMirrorChanged(boolean flipped) {
        onFlipped(flipped);
    }

    default void onPreviewReady() {
        onPresetChanged();
    }

    default void onFocusEnded(boolean isSuccess) {
        onFocusDone(isSuccess);
    }

    default void onFlashChanged(boolean b) {
        onFlashToggled(b);
    }

    default void onCameraBusy() {
    }

    default void onZoomChanged() {
        onReady();
    }

    default void onStateChanged() {
        onReady();
    }

    // The renderer's names.
    default void onFirstFrame() {
        onFirstFrameRendered();
    }

    default void onPreviewSizeAvailable() {
        onPresetChanged();
    }

    default void onCameraAvailable() {
        onOpened();
    }

    default void onRestarted() {
        onFirstFrameAfterFlip();
    }

    default void onThreadFinished() {
        onClosed();
    }
}
