package com.ixverio.maker.creators.tube_framework.playback;

/**
 * Interface to be implemented in order to receive
 * events from media player.
 */
public interface PlaybackListener {
    public void onStart();
    public void onStop();
    public void onError();
}
