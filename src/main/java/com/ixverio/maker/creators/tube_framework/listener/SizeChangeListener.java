/*
 * Receives display rotation changes and stores the rotation and degrees on the renderer. It
 * derives the output size from the preview size and the sensor orientation. It then asks the
 * handler thread to pass the transform and applies the rotation.
 */
package com.ixverio.maker.creators.tube_framework.listener;

import com.ixverio.maker.creators.tube_framework.camera.CameraController;

class SizeChangeListener implements CameraController {

    final CameraPreviewRenderer owner;

    SizeChangeListener(CameraPreviewRenderer player) {
        owner = player;
    }

    @Override
    public void onRotationChanged(int rotation, int degrees) {

        owner.displayRotation = rotation;
        owner.defaultRotation = degrees;

        // A sensor mounted at 90 or 270 degrees gives a landscape output: a 480x640 preview
        // becomes 640x480, and 640x480 stays as it is. Other sensor angles give portrait, so
        // 640x480 becomes 480x640. A square preview keeps its size either way.
        owner.flipped = owner.cameraEngine.getSensorOrientation() == 90 || owner.cameraEngine.getSensorOrientation() == 270;
        if (owner.flipped) {
            if (owner.previewWidth > owner.previewHeight) {
                owner.outWidth = owner.previewWidth;
                owner.outHeight = owner.previewHeight;
            } else {
                owner.outWidth = owner.previewHeight;
                owner.outHeight = owner.previewWidth;
            }
        } else {
            if (owner.previewWidth > owner.previewHeight) {
                owner.outWidth = owner.previewHeight;
                owner.outHeight = owner.previewWidth;

            } else {
                owner.outWidth = owner.previewWidth;
                owner.outHeight = owner.previewHeight;
            }
        }

        // As in the camera-switch path, the transform is passed only once a camera listener is
        // set.
        if (owner.cameraListener != null)
            owner.handler.sendMessage(owner.handler.obtainMessage(PlayerHandler.START_PASS_TRANSFORM));

        owner.applyRotation();
    }

}
