/*
 * Package-private and broader than DecodeCallback, it adds lifecycle signals for start, format
 * change, end of input, pause, seek and release completion.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;

/**
 * Video decode thread events, as PlaybackEventRouter receives them.
 */
interface DecoderEvents {
    void onStart();

    void onVideoResolutionChanged(int width, int height, int flags);

    void onFormatChanged(MediaFormat mediaFormat);

    void onDecoderError(String message);

    /**
     * The only call here whose answer comes back from the receiver.
     */
    boolean acceptFrame(MediaCodec.BufferInfo bufferInfo);

    void onSyncFrame(MediaCodec.BufferInfo bufferInfo);

    void onInputEnded();

    void onPaused();

    void onSeekCompleted();

    void onReleaseCompleted();
}
