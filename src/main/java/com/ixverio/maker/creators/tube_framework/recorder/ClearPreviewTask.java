/*
 * Runs on the UI thread when the renderer starts and sets the surface view's background to colour
 * 0, which is transparent, then invalidates the view. If there is no view, it logs a warning
 * instead.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import android.util.Log;

class ClearPreviewTask implements Runnable {
    final PreviewListener listener;

    ClearPreviewTask(PreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.surfaceView != null) {
            listener.fragment.surfaceView.setBackgroundColor(0);
            listener.fragment.surfaceView.invalidate();
        } else {
            Log.w(CameraFragment.TAG, "No SurfaceView");
        }
    }
}
