package com.ixverio.maker.creators.tube.effects;

/**
 * Indicates when a filter is executed.
 */
public enum DrawTiming {
    /**
     * Passed to the Effect constructor. The overlay and frame-sequence filters use POST_DRAW.
     */
    PRE_DRAW, POST_DRAW
}
