/*
 * Decode callback that is active while the worker seeks to a chunk start. It ignores every frame
 * and event, so frames passed during the seek are neither tracked nor queued. Only a decoder error
 * has an effect: it marks the worker failed and stopped and reports the message.
 */
package com.ixverio.maker.creators.tube.decode.reverse;

import android.media.MediaCodec;
import android.util.Log;

import com.ixverio.maker.creators.tube.decode.DecodeCallback;

class NullFrameHandler implements DecodeCallback {

    final ReverseVideoWorker worker;

    NullFrameHandler(ReverseVideoWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {

    }

    @Override
    public void onDecoderError(String error) {
        Log.d(ReverseVideoWorker.TAG, "onErrorFromDecoder() : " + error);
        worker.failed = true;
        worker.running = false;
        worker.listener.onError(error);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo info) {
        return false;
    }

    @Override
    public void onSyncFrame(MediaCodec.BufferInfo info) {
    }

    @Override
    public void onEndOfSegment() {
    }

    @Override
    public void onDecoderReset() {
    }
}
