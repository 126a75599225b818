package com.ixverio.maker.creators.tube_framework.model;

/**
 * The torch setting of a recording.
 */
public enum TorchMode {
    VZTorchModeOff,
    VZTorchModeOn
}
