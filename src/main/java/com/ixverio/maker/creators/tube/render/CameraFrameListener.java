package com.ixverio.maker.creators.tube.render;

/**
 * Told by the recording encoder when the file at path is finished.
 */
public interface CameraFrameListener {
    boolean onFileReady(String path);
}
