package com.ixverio.maker.creators.tube.render;

/**
 * Receives PCM to render or encode: samples with the bytes or samples of a second track to mix
 * in (null for none), and the end of the stream.
 */
public interface AudioCallback {
    void onPcmAudio(short[] samples, long presentationTimeUs, byte[] mix);

    void onPcmSamples(short[] samples, long presentationTimeUs, short[] mix);

    void finishEncoder();
}
