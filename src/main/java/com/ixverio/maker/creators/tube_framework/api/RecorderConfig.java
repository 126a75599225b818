package com.ixverio.maker.creators.tube_framework.api;

import android.support.v4.app.Fragment;

import com.ixverio.maker.creators.tube_framework.model.AspectMode;
import com.ixverio.maker.creators.tube_framework.model.CameraFacing;
import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;
import com.ixverio.maker.creators.tube_framework.model.Theme;

/**
 * A recorder as its host sets it up. The host-side names at the end lead to the recorder's own.
 */
public interface RecorderConfig {
    Fragment getFragment();

    void setAspectMode(AspectMode mode);

    void setCameraFacing(CameraFacing facing);

    void setTheme(Theme theme);

    void setPreset(RecordingPreset preset);

    void bindListener(RecorderCallbacks callbacks);

    default void setRecordingPreset(RecordingPreset preset) {
        setPreset(preset);
    }

    default void setCallbacks(RecorderCallbacks callbacks) {
        bindListener(callbacks);
    }

    default void applyTheme(Theme theme) {
        setTheme(theme);
    }
}
