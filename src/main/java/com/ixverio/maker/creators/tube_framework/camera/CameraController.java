package com.ixverio.maker.creators.tube_framework.camera;

/**
 * Told by the camera engine how the display and the camera are turned, both in degrees
 * (0, 90, 180 or 270).
 */
public interface CameraController {
    void onRotationChanged(int rotation, int degrees);
}
