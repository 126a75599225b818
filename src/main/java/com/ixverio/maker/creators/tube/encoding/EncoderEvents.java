package com.ixverio.maker.creators.tube.encoding;

/**
 * Receives the processed audio of a renderer, and the end of its stream.
 */
public interface EncoderEvents {
    void onStreamStopped();

    void onAudioData(byte[] data, long presentationTimeUs, long length);
}
