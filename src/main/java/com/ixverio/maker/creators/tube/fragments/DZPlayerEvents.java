/*
 * Callbacks a host implements to follow the player's life cycle, some as will and did pairs around
 * load and pause; onError carries a closeActivity flag alongside its message.
 */
package com.ixverio.maker.creators.tube.fragments;

/**
 * What DZEffectsPlayerFragment reports to its host about the player.
 */
public interface DZPlayerEvents {
    void onPlayerSetup();
    void onSizeUpdated(int width, int height);
    void willPlayerLoad();
    void didPlayerLoad();
    void willPlayerPause();
    void didPlayerPause();
    void onMediaPaused();
    void onMediaSeek();
    void onEosReached();
    void onPlayerRestart();
    void onCutConflict();
    void onEffectConflict();
    void blockCutSlider();
    void onSeekVideo(long timestamp);
    void onError(String message, boolean closeActivity);
    void addClip(String path, int location);
}
