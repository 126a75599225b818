/*
 * Names the geometry kinds a Shape can be built with; the live preview builds its shape as
 * RECTANGLE.
 */
package com.ixverio.maker.creators.tube.opengl;

public enum DrawMode {
    TRIANGLE,
    RECTANGLE,
    FULL_RECTANGLE,

}
