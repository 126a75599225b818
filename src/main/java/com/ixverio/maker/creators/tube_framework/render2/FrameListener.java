/*
 * A single callback that TubeRenderer stores on each effect through setListener.
 */
package com.ixverio.maker.creators.tube_framework.render2;

public interface FrameListener {
    void onFrameAvailable();
}
