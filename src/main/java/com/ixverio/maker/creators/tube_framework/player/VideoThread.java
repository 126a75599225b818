/*
 * Decodes the movie's video onto a Surface built from the shared SurfaceTexture, one frame per
 * loop iteration. Pause, wake and stop use the decoder object as the monitor, the same way
 * AudioThread uses its reader.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube_framework.playback.CodecOutputHandler;

import java.io.IOException;

/**
 * Decodes frames onto a Surface wrapping the given texture. Starts itself in the constructor; a
 * failed frame decode is reported and ends the loop.
 */
class VideoThread  extends Thread {
    private volatile boolean running;
    private volatile boolean paused = false;
    /**
     * Created here from the given texture and released by this thread when decoding ends.
     */
    private final Surface surface;
    private final FrameDecoder decoder;
    private final CodecOutput errorSink;


    VideoThread(MediaSource source, SurfaceTexture videoTexture, CodecOutputHandler errorSink) {
        this.surface = new Surface(videoTexture);
        this.errorSink = errorSink;
        this.running = true;
        this.decoder = new FrameDecoder(source, this.surface, this.errorSink);

        this.start();
    }

    private void decodeLoop() {
        try {
            // A prepare failure releases the decoder and surface before reporting, so the loop
            // never runs.
            this.decoder.prepare();
        } catch (IOException e) {
            this.decoder.release();
            this.surface.release();
            this.errorSink.reportError("Video extractor failed");
            return;
        }

        while (this.running) {
            if (this.paused) {
                synchronized (this.decoder) {
                    try {
                        this.decoder.wait();
                    } catch (InterruptedException localInterruptedException) {
                    }
                    // Cleared whatever woke the wait, so a wakeUp or an interrupt both resume
                    // decoding.
                    this.paused = false;
                }

                if (!this.running) {
                    break;
                }
            }
            try {
                this.decoder.decodeFrame();
            } catch (RuntimeException e) {
                this.errorSink.reportError("Video decoding failed");
                break;
            }
        }

        // Reached when running is cleared or after a decode failure; the surface is released after
        // the decoder.
        this.decoder.release();
        this.surface.release();
    }

    void stopDecoding() {
        this.running = false;
        // The interrupt ends a blocking call, and the notify ends a paused wait; either way the
        // thread then sees running is false.
        this.interrupt();

        synchronized (this.decoder) {
            this.decoder.notify();
        }

    }

    void pause() {
        this.paused = true;
    }

    void wakeUp() {
        synchronized (this.decoder) {
            this.decoder.notify();
        }
    }

    public void run() {
        try {
            this.decodeLoop();
        } catch (Exception localException) {
        }
    }
}
