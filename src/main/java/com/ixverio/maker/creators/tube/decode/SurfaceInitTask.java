/*
 * Runs on the main looper once the encoder is ready and builds the decoding pipeline in order.
 * First comes a SurfaceTexture on the texture id returned by encoder.getFrameCount, sized from the
 * first source's video dimensions, or 1920 by 1080 when they cannot be read. Then come the audio
 * thread and the video thread on that texture, with 50 ms sleeps between the steps. If a stop was
 * already requested, the new threads are stopped at once.
 */
package com.ixverio.maker.creators.tube.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;

class SurfaceInitTask implements Runnable {
    final MovieGenerator owner;

    SurfaceInitTask(MovieGenerator movieGenerator) {
        owner = movieGenerator;
    }

    @Override
    public void run() {
        int texture = owner.encoder.getFrameCount();
        owner.surfaceTexture = new SurfaceTexture(texture);
        owner.encoder.setOrientationIfReady(texture);

        int width = owner.extractIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        int height = owner.extractIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        owner.surfaceTexture.setDefaultBufferSize(width, height);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.createAudioThread();

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.videoThread = new VideoThread(
                owner.movie, owner.surfaceTexture, owner.controller);

        if (owner.finishRequested)
            owner.stopThreads();
    }
}
