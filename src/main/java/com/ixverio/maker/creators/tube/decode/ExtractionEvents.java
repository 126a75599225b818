package com.ixverio.maker.creators.tube.decode;

/**
 * Audio extraction thread events, as PlaybackEventRouter receives them.
 */
public interface ExtractionEvents {
    void onPauseRequested();

    void onSeekRequested();

    void onPlaybackEnded();

    void onReleaseRequested(int abortCode);

    void onSampleData(byte[] samples, int length, int trackType, long timestamp, int sync);
}
