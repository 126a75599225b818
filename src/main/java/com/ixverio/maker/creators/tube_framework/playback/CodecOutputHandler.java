/*
 * Turns decoder callbacks into events for an optional OutputListener and paces frames to real
 * time. acceptFrame maps each presentation time through a MediaClock and lets throttle sleep for
 * the gap since the previous frame's raw time. It then reports the frame and always returns true.
 * Other decoder events pass straight through, and without a listener they are dropped.
 */
package com.ixverio.maker.creators.tube_framework.playback;

import android.media.MediaCodec;

import com.ixverio.maker.creators.tube.decode.DecodeCallback;

public class CodecOutputHandler implements DecodeCallback {
    private boolean eosReceived = false;
    private MediaClock clock = null;
    private OutputListener listener = null;
    private boolean syncPending = true;
    private boolean stopped = false;
    private long lastPresentationTime = 0;

    public CodecOutputHandler(OutputListener listener) {
        this.listener = listener;
        this.clock = new MediaClock(MediaClock.NORMAL);
    }

    /**
     * The gap is converted from microseconds to whole milliseconds: times 1,000,000 and 1,033,333
     * give a 33 ms sleep and true. A gap under 1 ms, a repeat or a backward jump gives false
     * without sleeping; reset only records the time.
     */
    private boolean throttle(long presentationUs, boolean reset) {
        if(reset) {
            lastPresentationTime = presentationUs;
            return true;
        }

        else {
            long sync = (presentationUs - lastPresentationTime)/1000;
            lastPresentationTime = presentationUs;

            if(sync > 0) {
                try {
                    Thread.sleep(sync);
                    return true;
                } catch (InterruptedException ex) {
                    return true;
                }
            }
            return false;
        }
    }

    public void setMode(int mode) {
        clock.setMode(mode);
    }

    //Interface method
    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo info) {
        long timeUs = clock.getAdjustedTime(info.presentationTimeUs);

        // Sleeping uses raw times, so the clock mode changes only the reported time. A frame that
        // did not wait is reported at 0, except the first, whose mapped time syncPending keeps.
        if (!throttle(info.presentationTimeUs, syncPending)) {
            timeUs = 0;
        }

        if(listener != null) {
            listener.onFrame(info, timeUs);
        }
        syncPending = false;
        return true;
    }

    //Interface method
    @Override
    public void onVideoResolutionChanged(int width, int height, int degree) {
        if(listener != null) {
            listener.onVideoSizeChanged(width, height, degree);
        }
    }

    //Interface method
    @Override
    public void onDecoderError(String err) {
        if(listener != null) {
            listener.onErrorMessage(err);
        }
    }

    //Interface method
    @Override
    public void onSyncFrame(MediaCodec.BufferInfo info) {

    }

    //Interface method
    @Override
    public void onEndOfSegment() {
        eosReceived = true;
        if(listener != null) {
            listener.onEndOfStream();
        }
    }

    //Interface method
    @Override
    public void onDecoderReset() {
        if(listener != null) {
            listener.onStreamStopped();
        }
    }
}
