/*
 * Decode callback that is active while the worker decodes forward to its first frame. It records
 * each frame's presentation time on the shared worker but drops every frame, and it sets the chunk
 * end to zero at a segment end.
 */
package com.ixverio.maker.creators.tube.decode.reverse;

import android.media.MediaCodec;
import android.util.Log;

import com.ixverio.maker.creators.tube.decode.DecodeCallback;

class ForwardFrameHandler implements DecodeCallback {
    final ReverseVideoWorker worker;

    ForwardFrameHandler(ReverseVideoWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {

    }

    @Override
    public void onDecoderError(String error) {
        Log.d(ReverseVideoWorker.TAG, "onErrorFromDecoder() : " + error);
        // A decoder error marks the worker failed, stops its loops and passes the message to the
        // worker's listener.
        worker.failed = true;
        worker.running = false;
        worker.listener.onError(error);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo info) {
        // Track the decoder position but drop the frame.
        worker.currentPtsUs = info.presentationTimeUs;

        return false;
    }

    @Override
    public void onSyncFrame(MediaCodec.BufferInfo info) {

    }

    @Override
    public void onEndOfSegment() {
        worker.chunkEndUs = 0;
    }

    @Override
    public void onDecoderReset() {

    }
}
