/*
 * Receives callbacks from the main movie audio decoder and hands each decoded buffer and its
 * timestamp to AudioThread, whose run loop spins on dataReady until one arrives. Progress counts
 * toward the generator's decoder readiness, and segment end aborts generation.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaFormat;
import android.util.Log;

class AudioDecoderCallback implements ExtractorListener {
    final AudioThread audioThread;

    AudioDecoderCallback(AudioThread audioThread) {
        this.audioThread = audioThread;
    }

    @Override
    public void onFlush() { }

    @Override
    public void onProgress(int progress) {
        Log.d(MovieGenerator.TAG, "AudioThread:onReleaseAudioDecoder");
        audioThread.generator.onDecoderReady();
    }

    @Override
    public void onFormatChanged(MediaFormat format) { }

    @Override
    public void onSampleData(byte[] buffer, int sampleSize, int length, long ts, int flags) {
        audioThread.dataReady = true;
        audioThread.mainBuffer = buffer;
        audioThread.presentationTime = ts;
    }

    @Override
    public void onSegmentEnd() {
        audioThread.generator.abort();
        // break from wait in thread run()
        audioThread.dataReady = true;
    }
}
