package com.ixverio.maker.creators.tube_framework.model;

/**
 * Recording sizes; RecordingFragment.computeResolution gives their width and height.
 */
public enum RecordingPreset {
    VZRecordingPreset640X480,
    VZRecordingPreset1280X720,
    VZRecordingPreset1920X1080
}
