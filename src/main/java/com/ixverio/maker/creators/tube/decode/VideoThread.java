/*
 * Runs the video decoder on its own thread, calling decodeNextFrame repeatedly until stopped.
 * MovieGenerator controls it through requestPause, wake and requestStop, which use the decoder
 * object as the monitor for the pause wait. The thread owns the decoder and the Surface and
 * releases both when the loop ends or fails.
 */
package com.ixverio.maker.creators.tube.decode;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube_framework.playback.CodecOutputHandler;

import java.io.IOException;

/**
 * Decodes video into a Surface over the generator's SurfaceTexture, with frames routed through
 * CodecOutputHandler. Starts itself in the constructor.
 */
class VideoThread extends Thread {
    private volatile boolean paused = false;
    private final Surface surface;
    private final CodecOutputHandler controller;
    private final VideoDecoder decoder;
    private volatile boolean running;

    VideoThread(MediaSource movie, SurfaceTexture texture, CodecOutputHandler controller1) {
        this.surface = new Surface(texture);
        this.controller = controller1;
        this.running = true;
        decoder = new VideoDecoder(null, movie, this.surface, this.controller);
        this.start();
    }

    private void decodeLoop() {
        try {
            // If the decoder cannot be prepared, the decoder and surface are released and the
            // failure is reported through the controller without entering the loop.
            decoder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            decoder.release();
            this.surface.release();
            controller.onDecoderError("Video extractor failed");
            return;
        }
        while (true) {
            if (!running) break;
            if (paused) {
                synchronized (decoder) {
                    try {
                        while (paused && running) {
                            decoder.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared in case an interrupt ended the wait while paused was still set.
                    paused = false;
                }
                if (!running)
                    break;
            }
            decoder.decodeNextFrame();
        }
        Log.w(MovieGenerator.TAG, "release video Decoder");
        decoder.release();
        this.surface.release();
    }

    void requestStop() {
        // running is cleared before the interrupt and notify, so a woken pause wait exits and the
        // loop breaks.
        this.running = false;
        this.interrupt();
        synchronized (this.decoder) {
            decoder.notify();
        }
    }

    void requestPause() {
        this.paused = true;
    }

    void wake() {
        synchronized (this.decoder) {
            paused = false;
            decoder.notify();
        }
    }

    @Override
    public void run() {
        try {
            decodeLoop();
        } catch (Exception e) {
            e.printStackTrace();
            decoder.release();
            surface.release();
        }
    }
}
