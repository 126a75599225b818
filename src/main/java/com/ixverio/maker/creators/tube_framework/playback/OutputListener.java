package com.ixverio.maker.creators.tube_framework.playback;

import android.media.MediaCodec;

/**
 * Receives what CodecOutputHandler relays from the decoder: each frame with its clock-mapped time,
 * or 0, and the stream events.
 */
public interface OutputListener {
    public void onFrame(MediaCodec.BufferInfo info, long timeUs);
    public void onVideoSizeChanged(int width, int height, int degree);
    public void onErrorMessage(String err);
    public void onEndOfStream();
    public void onStreamStopped();
}
