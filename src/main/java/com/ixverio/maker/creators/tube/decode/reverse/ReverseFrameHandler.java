/*
 * Decode callback that is active while the worker decodes one chunk. It tracks each frame's pts,
 * keeps only frames inside the chunk bounds, and queues a rendered copy of each frame through
 * postRender. It ends the chunk at a segment end and forwards size changes to the renderer.
 */
package com.ixverio.maker.creators.tube.decode.reverse;

import android.media.MediaCodec;
import android.util.Log;

import com.ixverio.maker.creators.tube.decode.DecodeCallback;

class ReverseFrameHandler implements DecodeCallback {

    final ReverseVideoWorker worker;

    ReverseFrameHandler(ReverseVideoWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        worker.renderer.setFrameSize(width, height, rotation);
    }

    @Override
    public void onDecoderError(String error) {
        Log.e(ReverseVideoWorker.TAG, "REV_FRAME_HANDLER:onErrorFromDecoder() : " + error);
        worker.failed = true;
        worker.running = false;
        worker.listener.onError(error);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo info) {
        worker.currentPtsUs = info.presentationTimeUs;
        // Keeps only frames in the half-open range [chunkStartUs, chunkEndUs). For a chunk from
        // 700000 to 1200000, a frame at 1200000 is rejected and one at 700000 is kept.
        return info.presentationTimeUs < worker.chunkEndUs && info.presentationTimeUs >= worker.chunkStartUs;
    }

    @Override
    public void onSyncFrame(MediaCodec.BufferInfo info) {
        // Uses the pts recorded by acceptFrame, so each queued frame carries the time of the frame
        // just decoded.
        worker.postRender(worker.currentPtsUs);
    }

    @Override
    public void onEndOfSegment() {
        // Pulling the chunk end down to the last seen pts makes the loop condition in
        // awaitChunkFrames false, which ends the chunk.
        worker.chunkEndUs = worker.currentPtsUs;
    }

    @Override
    public void onDecoderReset() {

    }
}
