/*
 * Runnable that, when the renderer has a surface view, clears its will-not-draw flag so that
 * onDraw is called, then invalidates the view to request a redraw.
 */
package com.ixverio.maker.creators.tube_framework.listener;

class ViewRedrawTask implements Runnable {

    final CameraPreviewRenderer owner;

    ViewRedrawTask(CameraPreviewRenderer player) {
        owner = player;
    }

    @Override
    public void run() {
        if (owner.surfaceView != null) {
            owner.surfaceView.setWillNotDraw(false);
            owner.surfaceView.invalidate();
        }
    }
}
