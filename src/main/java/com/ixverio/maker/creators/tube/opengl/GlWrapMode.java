package com.ixverio.maker.creators.tube.opengl;

/**
 * The texture parameters GlUtils.bindTexture applies: CLAMP_TO_EDGE clamps with a linear filter,
 * LINEAR filters linearly with the default wrap, REPEAT repeats.
 */
public enum GlWrapMode {
    CLAMP_TO_EDGE,
    LINEAR,
    REPEAT
}
