/*
 * A decoder output handler the reverser installs while it seeks to a chunk's start. It keeps every
 * frame but records no time and captures nothing, so frames decoded during the seek never reach
 * the frame queue. An error marks the owner failed, stops its loop and forwards the message.
 */
package com.ixverio.maker.creators.tube_framework.player.reverse;

import android.media.MediaCodec;

import com.ixverio.maker.creators.tube_framework.player.CodecOutput;

class DrainFrameHandler implements CodecOutput {
    final VideoReverser owner;

    DrainFrameHandler(VideoReverser owner) {
        this.owner = owner;
    }


    @Override
    public void applyParams(int outputWidth, int outputHeight, int rotation) {
        
    }

    @Override
    public void onError(String error) {
        owner.failed = true;
        owner.running = false;
        owner.listener.onError(error);
    }

    @Override
    public boolean shouldKeepFrame(MediaCodec.BufferInfo info) {
        return true;
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo info) {
        
    }
    
    @Override
    public void onFinish() {
        
    }

    @Override
    public void onSeekComplete() {
        
    }
}
