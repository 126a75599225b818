package com.ixverio.maker.creators.tube_framework.player;

/**
 * Paces the audio frames TrackPlayer hands out, and keeps the playback position from them.
 */
public interface FrameSink {
    void onFrame(long timeUs);

    void pause();

    void setClockRate(int mode);
}
