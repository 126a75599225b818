package com.ixverio.maker.creators.tube_framework.player;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Plays clips through one decoder, maps decoder time onto clip time and forwards only data inside
 * the clip range.
 */
public class PlaybackController2 {
    private static final String TAG = PlaybackController2.class.getSimpleName();
    private final AudioDecoder decoder;
    /**
     * Fair lock held while the decoder is reopened. busy marks that window so callbacks and seeks
     * are ignored.
     */
    private final Lock lock = new ReentrantLock(true);
    private final OutputSink callbacks = new ControllerListener(this);
    private final int lastTrackIndex;
    final MediaPositionTracker source;
    final OutputSink output;
    long position;
    long adjustedPosition;
    boolean seeking;
    boolean busy;
    boolean completed;

    PlaybackController2(com.globaldelight.multimedia.model.MediaSource source, OutputSink output) {
        lastTrackIndex = source.g() - 1;
        this.output = output;
        busy = false;
        this.source = new MediaPositionTracker(source);
        decoder = new AudioDecoder(callbacks, 0);
    }

    public void seekTo(long seek) {
        // position resets even when the seek is dropped because a reopen is running.
        position = 0;
        if (busy) return;
        seeking = true;
        int state = source.seekTo(seek);
        // 1: the position lies within the current track
        if (state == 1) {
            decoder.seekTo(source.getSeekTime());
            seeking = false;
        } else {
            handleState(state);
            seeking = false;
        }
    }

    /**
     * State 2 re-seeks the running decoder. Any other state stops it and reopens the clip now
     * current in the tracker. A failed open reports end to the output.
     */
    void handleState(final int state) {
        if (state == 2) {
            source.getCurrentClip();
            source.getActiveClip();
            decoder.seekTo(source.getSeekTime());
        } else {
            try {
                lock.lock();
                busy = true;
                decoder.stop();
                MediaPositionTracker.yieldBriefly();
                source.getActiveClip();
                source.getCurrentClip();
                try {
                    // the decoder may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    position = 0;
                    decoder.open(new File(source.getCurrentClip().getPath()));
                    decoder.seekTo(source.getSeekTime());
                } catch (IOException e) {
                    completed = false;
                    output.onEnd();
                } catch (InvalidParameterException e) {
                    completed = false;
                    output.onEnd();
                }
            } finally {
                lock.unlock();
                busy = false;
            }
        }
    }

    /**
     * completed is true while playing, and isCompleted returns its negation.
     */
    void startPlayback() {
        decoder.open(new File(source.getCurrentClip().getPath()));
        decoder.seekTo(source.getActiveClip().getStartTime());
        completed = true;
    }

    void stopDecoder() {
        decoder.stop();
    }

    /**
     * Each poll advances the decoder once. Reaching mediaEnd is handled as if the decoder had
     * finished.
     */
    boolean isCompleted() {
        decoder.advance();
        try {
            lock.lock();
            boolean wasBusy = busy;
        } finally {
            lock.unlock();
        }
        if (position >= source.mediaEnd) {
            callbacks.onEnd();
        }
        return !completed;
    }
}
