/*
 * The handler the reverser uses while a chunk decodes. It records every frame's time, keeps only
 * frames in the half-open range from chunkStartTime up to chunkEndTime, and has the reverser
 * capture each rendered frame into its queue. Output size changes go to the renderer.
 */
package com.ixverio.maker.creators.tube_framework.player.reverse;

import android.media.MediaCodec;

import com.ixverio.maker.creators.tube_framework.player.CodecOutput;

class SeekFrameHandler implements CodecOutput {
    final VideoReverser owner;

    SeekFrameHandler(VideoReverser owner) {
        this.owner = owner;
    }


    @Override
    public void applyParams(int outputWidth, int outputHeight, int rotation) {
        owner.renderer.applyParams(outputWidth, outputHeight, rotation);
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
        // For example, for a chunk from 1,000,000 to 1,500,000 µs, a frame at 1,500,000 belongs to
        // the newer chunk, which is already captured, so it is dropped here.
        return (info.presentationTimeUs < owner.chunkEndTime && info.presentationTimeUs >= owner.chunkStartTime);
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo info) {
        owner.queueFrame(owner.currentSourceTime);
    }
    
    @Override
    public void onFinish() {
        
    }

    @Override
    public void onSeekComplete() {
        // Sets the chunk end to the last frame time seen during the seek.
        owner.chunkEndTime = owner.currentSourceTime;
    }
}
