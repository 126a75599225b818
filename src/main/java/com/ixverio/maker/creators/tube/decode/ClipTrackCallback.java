/*
 * Receives decoded effect-clip samples for AudioThread, storing each buffer as clipBuffer and
 * setting dataReady. At segment end it stops the clip and clears clipDecoder, so later loop passes
 * skip clip audio.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaFormat;

class ClipTrackCallback implements ExtractorListener {
    final AudioThread audioThread;

    ClipTrackCallback(AudioThread audioThread) {
        this.audioThread = audioThread;
    }

    @Override
    public void onFlush() { }

    @Override
    public void onProgress(int progress) { }

    @Override
    public void onFormatChanged(MediaFormat format) { }

    @Override
    public void onSampleData(byte[] buffer, int sampleSize, int length, long ts, int flags) {
        audioThread.dataReady = true;
        audioThread.clipBuffer = buffer;
    }

    @Override
    public void onSegmentEnd() {
        audioThread.clipDecoder.stop();
        audioThread.clipDecoder = null;
    }
}
