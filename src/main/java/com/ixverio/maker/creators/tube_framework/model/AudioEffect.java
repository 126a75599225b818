package com.ixverio.maker.creators.tube_framework.model;

/**
 * Audio effects; codes in convert/CodeConverter.
 */
public enum AudioEffect {
    VZNoAudioEffect,
    VZChipmunkAudioEffect,
    VZBabyAudioEffect,
    VZScaryAudioEffect,
    VZEchoAudioEffect
}
