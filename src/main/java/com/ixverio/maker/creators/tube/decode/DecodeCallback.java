package com.ixverio.maker.creators.tube.decode;

import android.media.MediaCodec;

/**
 * What a video decoder reports per output buffer; acceptFrame decides whether the buffer is
 * rendered.
 */
public interface DecodeCallback {
    void onVideoResolutionChanged(int width, int height, int rotation);

    void onDecoderError(String message);

    boolean acceptFrame(MediaCodec.BufferInfo bufferInfo);

    void onSyncFrame(MediaCodec.BufferInfo bufferInfo);

    void onEndOfSegment();

    void onDecoderReset();
}
