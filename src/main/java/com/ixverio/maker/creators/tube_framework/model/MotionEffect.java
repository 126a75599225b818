/*
 * Enumerates the seventeen effects that PlayerView.setVideoClip, applyMotionEffect and
 * setMotionEffect accept.
 */
package com.ixverio.maker.creators.tube_framework.model;

/**
 * Motion and instant video effects; codes in convert/CodeConverter.
 */
public enum MotionEffect {
    /**
     * Declaration order fixes each ordinal, so inserting a constant renumbers those after it.
     */
    VZNormalPlayback,
    VZBlackWhiteInstantEffect,
    VZColorsFlickerAction,
    VZInvertInstantAction,
    VZRGBSplitPlayback,
    VZJitterPlayback,
    VZPulseInstantEffect,
    VZBeatsAction,
    VZFluidInstantAction,
    VZPixelatePlayback,
    VZMirrorInstantEffect,
    VZZoomPlayback,
    VZShakePlayback,
    VZInsetPlayback,
    VZLensInstantEffect,
    VZSpinInstantEffect,
    VZLineArtInstantAction
}
