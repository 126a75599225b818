/*
 * Runs on the main looper after the encoder's first written frame, creating the SurfaceTexture and
 * then the audio and video threads with 50 ms gaps between steps.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;

class TextureSetupTask implements Runnable {
    final MoviePlayer owner;

    TextureSetupTask(MoviePlayer owner) {
        this.owner = owner;
    }

    public void run() {
        // The encoder's returned value is used as the texture name for the SurfaceTexture.
        int textureHandle = owner.videoRenderer.getProgress();

        owner.surfaceTexture = new SurfaceTexture(textureHandle);
        owner.videoRenderer.setTextureIdIfReady(textureHandle);
        int videoWidth = owner.getMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        int videoHeight = owner.getMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        owner.surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);


        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) { }

        owner.startAudioThread();

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) { }

        // Created last, after surfaceTexture is assigned, because the thread wraps that texture in
        // a Surface.
        owner.videoThread = new VideoThread(owner.movie, owner.surfaceTexture, owner.errorReporter);
    }
}
