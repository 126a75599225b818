/*
 * updateOrientation posts this task to the root view. It reads the view's current width and height
 * and passes them with the orientation flag to the renderer, and skips the call once the renderer
 * has been cleared.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

class PreviewSizeTask implements Runnable {
    final CameraFragment fragment;
    final boolean flipped;

    PreviewSizeTask(CameraFragment fragment, boolean flipped) {
        this.fragment = fragment;
        this.flipped = flipped;
    }

    @Override
    public void run() {
        int w = fragment.rootView.getWidth();
        int h = fragment.rootView.getHeight();
        if (fragment.cameraController != null) {
            fragment.cameraController.setViewSize(w, h, flipped);
        }
    }
}
