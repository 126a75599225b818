package com.ixverio.maker.creators.tube.decode;

/**
 * Player events, from the playback engine up to the editor and the screens.
 */
public interface PlaybackListener {
    void onVideoResolutionChanged(int width, int height, int rotation);

    void onErrorFromDecoder(String message);

    void onBufferingStateChanged(boolean buffering);

    void willPlayerLoad(boolean resume);

    void onUpdatePosition(long position);

    void onPlayerSetUp();

    void onPlayerReleased();

    void onMediaPaused();

    void onMediaSeek();

    void onEosReached();

    void onSyncFrameAvailable();

    void onPlayerRestart();

    void blockCutSlider();

    void onCutConflict();

    void didPlayerLoad();

    void didPlayerLoadWithError();

    void didPlayerPause();

    void willPlayerPause();
}
