package com.ixverio.maker.creators.tube_framework.model;

/**
 * Sound clips of the instant audio actions; codes in convert/CodeConverter.
 */
public enum AudioClip {
    VZNoAudioClip,
    VZApplauseAudioClip,
    VZBoingAudioClip,
    VZFailAudioClip,
    VZClapsAudioClip,
    VZBooAudioClip,
    VZGiggleAudioClip,
    VZLaughAudioClip,
    VZTwangAudioClip,
    VZKissAudioClip,
    VZLoveyouAudioClip,
    VZChristmasWishAudioClip,
    VZChristmasSantaAudioClip
}
