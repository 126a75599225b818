/*
 * The handler the reverser uses from start() until its first frame. It stores each decoded frame's
 * presentation time in the owner's currentSourceTime, which awaitFirstFrame polls, and keeps every
 * frame without capturing it. A completed seek zeroes chunkEndTime, and an error fails and stops
 * the reverser.
 */
package com.ixverio.maker.creators.tube_framework.player.reverse;

import android.media.MediaCodec;

import com.ixverio.maker.creators.tube_framework.player.CodecOutput;

class PassthroughFrameHandler implements CodecOutput {
    final VideoReverser owner;

    PassthroughFrameHandler(VideoReverser owner) {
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
        owner.currentSourceTime = info.presentationTimeUs;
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
        owner.chunkEndTime = 0;
    }
}
