/*
 * Arrow layouts that callers hand to the coach mark overlay and tooltip.
 */
package com.ixverio.maker.creators.tube.coachmark;

public enum ArrowPath
{
    TOP_LEFT,
    DOWN_STRAIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_TEXT_LEFT,
    BOTTOM_DOWN,
    TOP_STRAIGHT,
    BOTTOM_STRAIGHT,
    BOTTOM_LEFT1,
    BOTTOM_LEFT2
}
