/*
 * Guards a PlaybackCore with an integer state machine and forwards the core's callbacks to its own
 * listener. setupPlayer moves state 0 to 1. pausePlayback moves 2 to 3, and onResume then moves 3
 * or 5 to 4, or 1 to 4. pauseAtPosition saves the state and sets 5 unless it was 2. startAt moves
 * 4, 5 or 6 to 6, resumePlayback moves them to 2, releaseSession sets 7, and onReleased returns to
 * 0. Commands return false when the current state does not allow them.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.graphics.SurfaceTexture;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube_framework.core.EncoderSink;
import com.ixverio.maker.creators.tube_framework.playback.FilterRenderer;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class PlaybackController implements PlaybackListener {
    private static final String TAG = PlaybackController.class.getSimpleName();
    private final PlaybackCore playerCore;
    private final PlaybackListener listener;
    private FilterRenderer playbackCallback;
    private boolean isPrepared = false;
    /**
     * Raised by beginTransition and cleared when a seek ends. While raised, progress is not
     * forwarded.
     */
    private final AtomicBoolean transitioning = new AtomicBoolean(false);
    /**
     * State before the first seek of a series, restored by onPlaybackStopped.
     */
    private int savedState;
    private final AtomicInteger state = new AtomicInteger(0);


    PlaybackController(MediaSource movie, PlaybackListener listener) {

        this.listener = listener;
        this.playerCore = new PlaybackCore(movie, this);
    }

    public void onBufferingStarted() {

    }

    public void onBufferingEnded() {

    }


    public void onDimensionsChanged(int width, int height, int rotation) {
        this.listener.onDimensionsChanged(width, height, rotation);
    }



    void setupPlayer(HashMap<String, Object> options, FilterRenderer renderer, HashMap<String, Object> extras, SurfaceTexture texture) {
        this.playbackCallback = renderer;
        if (this.state.get() != 0) {
            throw new IllegalStateException(this.state.get() + "->setupPlayer");
        } else {
            this.playerCore.setup(options, renderer, extras, texture);
            this.state.set(1);
            this.playerCore.start();
        }
    }


    boolean beginTransition() {
        return this.transitioning.compareAndSet(false, true);
    }

    boolean selectTrack(int track) {
        boolean selected;
        if (this.state.get() != 2 && this.state.get() != 4 && this.state.get() != 5 && this.state.get() != 6) {
            selected = false;
        } else {
            this.playerCore.selectTrack(track);
            selected = true;
        }

        return selected;
    }

    /**
     * Allowed in states 2, 4, 5 and 6. When the core accepts the seek, rendering stops. The state
     * is saved unless already 5, so repeated seeks keep the original state. In states 4, 5 and 6
     * the stop is reported at once. Seeking while in state 2 leaves the state at 2.
     */
    boolean pauseAtPosition(long position) {
        boolean seeked = false;
        if (this.state.get() == 2 || this.state.get() == 4 || this.state.get() == 5 || this.state.get() == 6) {
            seeked = true;
            if (this.playerCore.seekTo(position)) {
                this.playbackCallback.setRunning(false);
                if (this.state.get() != 5) {
                    this.savedState = this.state.get();
                }

                if (this.state.get() == 4 || this.state.get() == 5 || this.state.get() == 6) {
                    this.transitioning.compareAndSet(true, false);
                    this.listener.onPlaybackStopped();
                }

                if (this.state.get() != 2) {
                    this.state.set(5);
                }
            } else {
                seeked = false;
            }
        }

        return seeked;
    }

    boolean startAt(long position, boolean autoStart) {
        boolean started;
        // compareAndSet(6, 6) only tests for state 6; the two checks after it move 5 or 4 to 6.
        if (!this.state.compareAndSet(6, 6) && !this.state.compareAndSet(5, 6) && !this.state.compareAndSet(4, 6)) {
            started = false;
        } else {
            this.playerCore.startAt(position, autoStart);
            started = true;
        }

        return started;
    }

    boolean setSource(File file) {
        boolean accepted;
        if (this.state.get() != 2 && this.state.get() != 4 && this.state.get() != 5) {
            accepted = false;
        } else {
            this.playerCore.setSource(file);
            accepted = true;
        }

        return accepted;
    }

    boolean setOptions(HashMap<String, Object> options) {
        this.playerCore.setOptions(options);
        return true;
    }

    public void openFile(String url) {
        this.listener.openFile(url);
    }


    public void setMuted(boolean muted) {
        this.listener.setMuted(muted);
    }
    boolean pausePlayback() {
        boolean paused = false;
        if (this.state.compareAndSet(2, 3)) {
            this.playerCore.pause();
            this.playbackCallback.setRunning(false);
            paused = true;
        }
        return paused;
    }

    boolean updateOptions(HashMap<String, Object> options) {
        boolean updated;
        if (this.state.get() != 2 && this.state.get() != 4 && this.state.get() != 5 && this.state.get() != 6) {
            updated = false;
        } else {
            this.playerCore.updateOptions(options);
            updated = true;
        }

        return updated;
    }

    public void onProgress(long position) {
        if (this.state.get() == 2 && !this.transitioning.get()) {
            this.listener.onProgress(position);
        }
    }

    public void onReset() {
    }

    public void onLoopChanged(boolean loop) {
    }

    boolean resumePlayback() {
        boolean resumed = true;
        if (!this.state.compareAndSet(4, 2) && !this.state.compareAndSet(5, 2) && !this.state.compareAndSet(6, 2)) {
            resumed = false;
        } else {
            // The renderer is set running before the core resumes.
            this.playbackCallback.setRunning(true);
            this.playerCore.resume();
        }

        return resumed;
    }

    boolean releaseSession() {
        boolean released;
        if (this.state.get() != 0 && this.state.get() != 7) {
            this.state.set(7);
            this.playerCore.release();
            this.playbackCallback = null;
            released = true;
        } else {
            released = false;
        }

        return released;
    }

    boolean isPlaying() {
        return this.state.get() == 2;
    }

    boolean isPaused() {
        return this.state.get() == 4 || this.state.get() == 6 || this.state.get() == 5;
    }

    boolean flushBuffers() {
        boolean flushed;
        if (this.state.get() != 2 && this.state.get() != 4 && this.state.get() != 5) {
            flushed = false;
        } else {
            this.playerCore.flushBuffers();
            flushed = true;
        }

        return flushed;
    }

    EncoderSink getPlaybackInfo() {
        return this.playerCore;
    }

    public void onFrameReady() {
        // Frames are forwarded in states 1, 2, 5 and 6, but not in 3, 4 or 7.
        if (this.state.get() == 2 || this.state.get() == 6 || this.state.get() == 5 || this.state.get() == 1) {
            this.listener.onFrameReady();
        }

    }

    public void onQueueEmpty() {
    }

    public void onIdleChanged() {
    }

    public void onReleased() {
        this.state.set(0);
        this.listener.onReleased();
    }

    public void onResume() {
        // A pause or seek that finishes (3 or 5) becomes 4 and is reported as onResume. The first
        // ready after setup (1) also becomes 4, but is reported as onReset.
        if (!this.state.compareAndSet(3, 4) && !this.state.compareAndSet(5, 4)) {
            if (this.state.get() == 1) {
                this.state.set(4);
                this.listener.onReset();
            }
        } else {
            this.listener.onResume();
        }

    }

    public void onRestart() {
        this.playerCore.seekTo(0L);
        this.listener.onRestart();
    }

    public void onErrorCleared() {
    }

    public void onPlaybackStopped() {
        this.playbackCallback.setRunning(true);
        this.transitioning.compareAndSet(true, false);
        // Restores the state saved before seeking
        this.state.compareAndSet(5, savedState);
        this.listener.onPlaybackStopped();
    }

    public void onSubtitle() {
    }
}
