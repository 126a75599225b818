/*
 * Decodes a multi-clip timeline to a Surface: ClipSequencer converts timeline times to clip and
 * file times, VideoDecoderSurface decodes, and FrameSeekerCallback receives the decoder's events.
 * prepare opens the first clip. seekTo either repositions within the active segment or calls
 * performSwitch for another segment or clip, and extractFrameAt and extractSingleFrame pump the
 * decoder. The package fields are shared with the callback, which writes lastPresentationUs,
 * extractedTimeUs and failed and reads seekTargetUs, seeking, switching and extractingSingleFrame.
 */
package com.ixverio.maker.creators.tube.decode;

import android.util.Log;
import android.view.Surface;

import com.globaldelight.multimedia.model.MediaSource;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FrameSeeker {
    private static final String logTag = FrameSeeker.class.getSimpleName();
    final ClipSequencer clipSequence;
    private final VideoDecoderSurface decoder;
    private final DecodeCallback frameCallback = new FrameSeekerCallback(this);
    private final int lastClipIndex;
    private final Lock switchLock = new ReentrantLock(true);
    final DecodeCallback listener;
    boolean failed;
    /**
     * Set to -1 outside a targeted extraction, which lets the callback pass every frame in the
     * segment.
     */
    long seekTargetUs = -1L;
    boolean switching = false;
    long lastPresentationUs;
    boolean extractingSingleFrame;
    boolean seeking;
    long extractedTimeUs;

    public FrameSeeker(MediaSource configFile, Surface surface, DecodeCallback listener) {
        this.listener = listener;
        this.seeking = false;
        this.lastClipIndex = configFile.getClipCount() - 1;
        this.clipSequence = new ClipSequencer(configFile);
        this.decoder = new VideoDecoderSurface(surface, frameCallback);
    }

    // 2: another segment of the open clip, otherwise the decoder is reopened on the next clip
    void performSwitch(int diff) {
        if (diff == 2) {
            clipSequence.advanceToNextClip();
            clipSequence.advanceSegment();
            decoder.flush();
            decoder.seekTo(clipSequence.consumeOutputTime());
            return;
        }
        try {
            switchLock.lock();
            switching = true;
            decoder.release();
            ClipSequencer.sleepBriefly();
            clipSequence.advanceSegment();
            clipSequence.advanceToNextClip();
            try {
                decoder.open(new File(clipSequence.advanceToNextClip().getPath()));
                extractFrameAt(0L);
                flushDecoder();
                decoder.seekTo(clipSequence.consumeOutputTime());
                extractFrameAt(clipSequence.consumeOutputTime());
            } catch (IOException | InvalidParameterException e) {
                e.printStackTrace();
                failed = true;
                listener.onEndOfSegment();
            }
        } finally {
            switchLock.unlock();
            switching = false;
        }
    }

    /**
     * The target is moved back 10 ms, so for a timeUs of 2,000,000, frames from 1,990,000 on reach
     * the listener. decodeStep repeats until a frame at or past timeUs is reported, 600 ms pass,
     * or the decoder throws NullPointerException.
     */
    private boolean extractFrameAt(long timeUs) {
        extractingSingleFrame = true;
        seekTargetUs = (timeUs - 10 * 1000);
        extractedTimeUs = -1L;
        long timeout = System.currentTimeMillis() + 600L;
        do {

            try {
                decoder.decodeStep();
            } catch (NullPointerException exception) {
                exception.printStackTrace();
                break;
            }
        } while (System.currentTimeMillis() <= timeout && extractedTimeUs < timeUs);
        seekTargetUs = -1;
        extractingSingleFrame = false;
        try {
            switchLock.lock();
            if (switching)
                Log.w(logTag, "extractSingleFrame: called while switching");
        } finally {
            switchLock.unlock();
        }
        // lastPresentationUs holds the file time of the last frame, so reaching the trim end
        // starts the move to the next segment or clip.
        if (lastPresentationUs >= clipSequence.trimEndUs)
            frameCallback.onEndOfSegment();
        return !failed;
    }

    private void flushDecoder() {
        decoder.flush();
    }

    /**
     * failed stays true until the callback sees onDecoderReset. advanceToNextClip narrows the
     * trim, so the seek goes to the narrowed start.
     */
    public void prepare() throws IOException {
        lastPresentationUs = -1L;
        failed = true;
        decoder.open(new File(clipSequence.advanceToNextClip().getPath()));
        decoder.seekTo(clipSequence.trimStartUs);
    }

    /**
     * Returns true only for a seek inside the active segment, and does nothing while switching.
     * seeking stays set during the call, so the callback skips its end-of-segment handling.
     */
    public boolean seekTo(long timeUs) {
        boolean seekAllowed = false;
        lastPresentationUs = 0L;
        if (switching)
            Log.w(logTag, "seekTo: seek called while switching");
        else {
            seeking = true;
            int diff = clipSequence.seekToTime(timeUs);
            if (diff == 1) {
                flushDecoder();
                decoder.seekTo(clipSequence.consumeOutputTime());
                extractFrameAt(clipSequence.consumeOutputTime());
                seekAllowed = true;
                seeking = false;
            } else {
                performSwitch(diff);
                seeking = false;
            }
        }
        return seekAllowed;
    }

    public void release() {
        decoder.release();
        Log.i(logTag, "Video encoder released");
    }

    public boolean extractSingleFrame() {
        decoder.decodeFrame();
        try {
            switchLock.lock();
            if (switching)
                Log.w(logTag, "extractSingleFrame: called while switching");
        } finally {
            switchLock.unlock();
        }
        if (lastPresentationUs >= clipSequence.trimEndUs)
            frameCallback.onEndOfSegment();
        return !failed;
    }
}
