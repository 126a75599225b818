/*
 * Contract with two calls, one to start playback and one to pause it.
 */
package com.ixverio.maker.creators.tube.decode.playback;

public interface PlaybackControl {
    void play();
    void pause();
}
