package com.ixverio.maker.creators.tube_framework.controller;

import android.net.Uri;

import com.ixverio.maker.creators.tube.decode.MovieGenerationListener;

/**
 * Both finish paths refit the preview, then report a cancel if stop() was called or generation
 * failed (the listener has no failure event; a completion that follows a failure reports a cancel
 * too), else completion. With no listener, only the refit happens.
 */
class ControllerCallback implements MovieGenerationListener {
    final PlaybackController controller;

    ControllerCallback(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onMovieGenerationComplete(String filePath, Uri thumbUri) {
        controller.view.fitSurface();
        if (controller.player != null) {
            if (controller.stopping) {
                controller.player.onCancelled();
            } else {
                controller.player.onCompleted();
            }
        }
    }

    @Override
    public void onProgress(long position) {
        
    }

    @Override
    public void onMovieGenerationFailed(String path, boolean deletable) {
        controller.stopping = true;
        controller.view.fitSurface();
        if (controller.player != null) {
            if (controller.stopping) {
                controller.player.onCancelled();
            } else {
                controller.player.onCompleted();
            }
        }
    }
}
