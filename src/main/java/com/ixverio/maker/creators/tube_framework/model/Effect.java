package com.ixverio.maker.creators.tube_framework.model;

/**
 * Playback speed; codes in convert/CodeConverter.
 */
public enum Effect {
    VZNormal,
    VZFastForward,
    VZSlowMotion
}
