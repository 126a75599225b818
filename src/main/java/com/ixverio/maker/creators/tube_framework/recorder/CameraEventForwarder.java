/*
 * Relays camera events from the camera layer to the RecorderCallbacks held on a RecordingFragment,
 * and skips each event while no callback is bound. Most events map one-to-one to a callback
 * method. The flip and flash events drop their boolean argument, and the audio, ready and torch
 * events do nothing. The preset change is the only event with its own logic: it reads the current
 * video height, picks the matching RecordingPreset, stores it in the fragment's settings under
 * "RECORDING_PRESET" and then reports it.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import com.ixverio.maker.creators.tube_framework.camera.CameraEventListener;
import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;

class CameraEventForwarder implements CameraEventListener {
    /**
     * The listener is read from the fragment on every event, so a callback bound or replaced after
     * this object is built is still reached.
     */
    final RecordingFragment fragment;

    CameraEventForwarder(RecordingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInitialized() {
        if (fragment.listener != null) {
            fragment.listener.onCameraInitialized();
        }
    }

    @Override
    public void onFlipped(boolean isBack) {
        if (fragment.listener != null) {
            fragment.listener.onCameraFlipped();
        }
    }

    @Override
    public void onOpened() {
        if (fragment.listener != null) {
            fragment.listener.onCameraOpened();
        }
    }

    @Override
    public void onFlashToggled(boolean on) {
        if (fragment.listener != null) {
            fragment.listener.onCameraFlashToggled();
        }
    }

    @Override
    public void onClosed() {
        if (fragment.listener != null) {
            fragment.listener.onCameraClosed();
        }
    }

    @Override
    public void onAudioChanged(boolean audible) {
    }

    @Override
    public void onPresetChanged() {
        if (fragment.listener != null) {
            // 1280x720 is the fallback. Any height other than 1080, 720 or 480 keeps this preset,
            // including the 0 that getVideoHeight returns when there is no controller.
            RecordingPreset p = RecordingPreset.VZRecordingPreset1280X720;

            switch (fragment.getVideoHeight()) {
                case 1080:
                    p = RecordingPreset.VZRecordingPreset1920X1080;
                    break;
                case 720:
                    p = RecordingPreset.VZRecordingPreset1280X720;
                    break;
                case 480:
                    p = RecordingPreset.VZRecordingPreset640X480;
                    break;
            }

            // The preset is stored before the callback runs, so a listener that calls
            // getRecordingPreset inside didSwitchCameraToMode already sees the new value.
            fragment.settings.put("RECORDING_PRESET", p);
            fragment.listener.didSwitchCameraToMode(p);
        }
    }

    @Override
    public void onFocusDone(boolean result) {
        if (fragment.listener != null) {
            fragment.listener.onFocusFinished(result);
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onTorchChanged(boolean on) {

    }

    @Override
    public void onFirstFrameAfterFlip() {
        if (fragment.listener != null) {
            fragment.listener.onFirstFrameAfterFlip();
        }
    }

    @Override
    public void onError() {
        if (fragment.listener != null) {
            fragment.listener.onCameraError();
        }
    }

    @Override
    public void onFirstFrameRendered() {
        if (fragment.listener != null) {
            fragment.listener.onFirstFrameRendered();
        }
    }

    @Override
    public void onRecordingStarted() {
        if (fragment.listener != null) {
            fragment.listener.didStartRecording();
        }
    }
}
