/*
 * Three vertical placements: top, center and bottom.
 */
package com.ixverio.maker.creators.tube.coachmark;

public enum VerticalPosition
{
    TOP, CENTER, BOTTOM
}
