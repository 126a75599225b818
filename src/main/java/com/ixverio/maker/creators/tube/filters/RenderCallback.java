/*
 * Single-method listener that VideoRenderer passes to each surface effect through setListener.
 */
package com.ixverio.maker.creators.tube.filters;

public interface RenderCallback {
    void onFrameReady();
}
