/*
 * Single play callback that QueueController invokes to continue playback.
 */
package com.ixverio.maker.creators.tube_framework.state;

public interface PlayerEvents {
    
    void play();
}
