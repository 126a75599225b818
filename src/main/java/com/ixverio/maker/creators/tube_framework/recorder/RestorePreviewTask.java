/*
 * Runs on the UI thread when the renderer stops, repaints the surface view with the fragment's
 * backgroundColor and invalidates it. It does nothing when the view is gone.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

class RestorePreviewTask implements Runnable {
    final PreviewListener listener;

    RestorePreviewTask(PreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.surfaceView != null) {
            listener.fragment.surfaceView.setBackgroundColor(listener.fragment.backgroundColor);
            listener.fragment.surfaceView.invalidate();
        }
    }
}
