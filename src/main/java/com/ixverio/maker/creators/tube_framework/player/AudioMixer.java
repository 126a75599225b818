/*
 * Plays a MediaSource through one AudioSource decoder while a MediaPositionTracker decides where
 * each seek or segment end lands. A ControllerListener receives the decoder callbacks and uses
 * this object's package fields to clip timestamps and forward data to output. seekTo and
 * handleState raise seeking or busy so the listener ignores progress and segment ends while the
 * decoder moves. startPlayback must run before isCompleted is polled.
 */
package com.ixverio.maker.creators.tube_framework.player;

import com.ixverio.maker.creators.tube.decode.AudioSource;
import com.ixverio.maker.creators.tube.decode.ExtractorListener;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioMixer {
    private static final String TAG = AudioMixer.class.getSimpleName();
    private final AudioSource decoder;
    private final Lock lock = new ReentrantLock(true);
    private final ExtractorListener callbacks = new ControllerListener(this);
    private final int lastTrackIndex;
    final MediaPositionTracker source;
    final ExtractorListener output;
    /**
     * Last decoder timestamp; 0 after a seek or reopen, -1 when a segment end is taken, and
     * mediaEnd + clipStart once a sample overruns clipEnd.
     */
    long position;
    long adjustedPosition;
    boolean seeking;
    boolean busy;
    /**
     * True only from a successful startPlayback until the first forwarded progress event or a
     * failed reopen; isCompleted returns its negation.
     */
    boolean completed;

    public AudioMixer(com.globaldelight.multimedia.model.MediaSource source, ExtractorListener output) {
        lastTrackIndex = source.g() - 1;
        this.output = output;
        busy = false;
        this.source = new MediaPositionTracker(source);
        decoder = new AudioSource(callbacks, 0);
    }

    public void seekTo(long seek) {
        position = 0;
        if (busy) return;
        seeking = true;
        int state = source.seekTo(seek);
        // 1: the position lies within the current track
        if (state == 1) {
            decoder.seekTo(source.consumePosition());
            seeking = false;
        } else {
            handleState(state);
            seeking = false;
        }
    }

    void handleState(final int state) {
        // State 2 advances the tracker and seeks without reopening; every other state stops the
        // decoder, reopens the tracker's file and seeks.
        if (state == 2) {
            source.advanceTrack();
            source.resetSegment();
            decoder.seekTo(source.consumePosition());
        } else {
            try {
                lock.lock();
                busy = true;
                decoder.stop();
                MediaPositionTracker.yieldBriefly();
                source.resetSegment();
                source.advanceTrack();
                try {
                    // the decoder may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    position = 0;
                    decoder.open(new File(source.advanceTrack().getPath()));
                    decoder.seekTo(source.consumePosition());
                } catch (IOException e) {
                    // A file that cannot be opened ends playback downstream, and completed false
                    // makes the next isCompleted return true.
                    completed = false;
                    output.onSegmentEnd();
                } catch (InvalidParameterException e) {
                    completed = false;
                    output.onSegmentEnd();
                }
            } finally {
                lock.unlock();
                busy = false;
            }
        }
    }

    public void startPlayback() throws IOException {
        decoder.open(new File(source.advanceTrack().getPath()));
        decoder.seekTo(source.resetSegment().getStartTime());
        completed = true;
    }

    public void stopDecoder() {
        decoder.stop();
    }

    public boolean isCompleted() {
        // Taking the lock waits out any reopen in handleState before position is read.
        decoder.decodeNext();
        try {
            lock.lock();
            boolean wasBusy = busy;
        } finally {
            lock.unlock();
        }
        // Routes the end through ControllerListener, which asks the tracker for the next track
        // unless seeking or busy.
        if (position >= source.mediaEnd) {
            callbacks.onSegmentEnd();
        }
        return !completed;
    }
}
