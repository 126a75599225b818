/*
 * Drives a TrackPlayer on a dedicated thread: the constructor builds and prepares the player,
 * start launches run, and run performs one decode step per pass until stop. Requests from other
 * threads only store a value and raise a flag. Each pass handles these in a fixed order: pause
 * wait, seek, params reload, decodeNext, reset, then file change. Seeking by frame, setting
 * options and setting the current frame call the worker directly on the caller's thread.
 */
package com.ixverio.maker.creators.tube.decode;

import android.util.Log;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.render.AudioRenderer;
import com.ixverio.maker.creators.tube_framework.player.TrackPlayer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Runs TrackPlayer on thread "aExtr". Control calls set volatile flags that the loop reads on
 * each pass.
 */
class AudioExtractionThread implements Runnable {
    private static final String logTag = AudioExtractionThread.class.getSimpleName();
    private final ExtractionEvents listener;
    private final Thread thread;
    private final TrackPlayer worker;
    private volatile boolean running;
    private volatile boolean paramsUpdated;
    private volatile boolean fileChanged;
    private volatile boolean pauseRequested;
    private volatile boolean seekRequested;
    private volatile boolean resetRequested;
    private File sourceFile;
    private long seekTimeUs;
    private HashMap<String, Object> params;

    AudioExtractionThread(ExtractionEvents listener, AudioRenderer audioTrack, AvSyncController clock, HashMap<String, Object> params, MediaSource configurationFile) {
        this.listener = listener;
        worker = new TrackPlayer(listener, audioTrack, clock, params);
        worker.prepare(configurationFile, params);
        thread = new Thread(this, "aExtr");
    }

    /**
     * pauseRequested is raised before the thread starts, so the first pass reports
     * onPauseRequested and then waits for an interrupt or a notify.
     */
    void start() {
        pauseRequested = true;
        running = true;
        thread.start();
    }

    void seekToFrame(int frame) {
        worker.seekToFrame(frame);
        try {
            // params stays null until setPendingParams runs, and the resulting
            // NullPointerException is caught and printed.
            params.put("SEEK_VALUE", frame);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    void seekToTime(long presentationTimeUs) {
        // The time is written before the volatile flag, so the loop that sees the flag also sees
        // the new time.
        seekTimeUs = presentationTimeUs;
        seekRequested = true;
    }

    void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
        fileChanged = true;
    }

    void setParams(HashMap<String, Object> params) {
        worker.applyOptions(params);
    }

    /**
     * The interrupt and the notify both wake a loop blocked in worker.wait(), and join makes stop
     * return only after run has released the worker.
     */
    void stop() {
        running = false;
        thread.interrupt();
        synchronized (worker) {
            worker.notify();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    void setCurrentFrame(int currentFrame) {
        worker.setCurrentFrame(currentFrame);
    }

    void setPendingParams(HashMap<String, Object> params) {
        this.params = params;
        paramsUpdated = true;
    }

    void requestReset() {
        this.resetRequested = true;
    }

    /**
     * Leaves pauseRequested raised so that each pass waits again, and interrupts the thread only
     * if the flag was lowered before.
     */
    void resumeFromPause() {
        boolean needToResume = !pauseRequested;
        pauseRequested = true;
        if (needToResume)
            thread.interrupt();
    }

    /**
     * Lowers pauseRequested and interrupts, which ends a pending wait, so the following passes
     * decode without waiting.
     */
    void pauseExtraction() {
        pauseRequested = false;
        thread.interrupt();
    }

    @Override
    public void run() {
        while (running) {
            if (pauseRequested) {
                listener.onPauseRequested();
                synchronized (worker) {
                    try {
                        worker.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                // After waking, the worker is paused, and the loop exits at once if stop has
                // cleared running.
                worker.pause();
                if (!running)
                    break;
            }
            if (seekRequested) {
                seekRequested = false;
                worker.seekTo(seekTimeUs);
                worker.pause();
                worker.stopOutput();
                listener.onSeekRequested();
            }

            try {

                if (paramsUpdated) {
                    paramsUpdated = false;

                    try {
                        worker.reload(params);

                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                }

                worker.decodeNext();

                if (resetRequested) {
                    resetRequested = false;
                    worker.closeExtra();
                }

                if (fileChanged) {
                    fileChanged = false;
                    worker.openExtra(sourceFile);
                }

                // A normal pass continues here. Only a NullPointerException or
                // IllegalStateException escaping the block reports onPlaybackEnded, and the loop
                // keeps running after that.
                continue;
            } catch (NullPointerException | IllegalStateException ignored) {
            }

            // extraction failed: report the end of playback
            listener.onPlaybackEnded();
        }
        worker.releaseAll();
        worker.stopOutput();
        Log.i(logTag, "exit DZAudioExtractionThread");
    }
}
