/*
 * Events a recorder reports to its host: recording starts and stops, camera open, close and
 * errors, the first frames, flips, flash and focus results, and preset switches.
 */
package com.ixverio.maker.creators.tube_framework.api;

import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;

/**
 * What a recorder tells its host.
 */
public interface RecorderCallbacks {
    void didStartRecording();

    void didStopRecording();

    void onCameraOpened();

    void onCameraClosed();

    void onCameraError();

    void onFirstFrameRendered();

    void onCameraFlipped();

    void onCameraFlashToggled();

    void onFirstFrameAfterFlip();

    void onCameraInitialized();

    void onFocusFinished(boolean success);

    void didSwitchCameraToMode(RecordingPreset preset);
}
