/*
 * Callbacks through which the effects player reports readiness, position, play, pause and
 * completion.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

public interface PlaybackListener {
    void onReady();
    void onPosition(long position);
    void onPlay();
    void onPause();
    void onStop();
    void onComplete();
    
}
