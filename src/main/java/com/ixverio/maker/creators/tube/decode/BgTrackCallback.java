/*
 * Receives decoded background-track samples for AudioThread: each buffer is stored as bgBuffer and
 * dataReady is set, which ends the run loop's background wait. The other callbacks do nothing.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaFormat;

class BgTrackCallback implements ExtractorListener {
    final AudioThread audioThread;

    BgTrackCallback(AudioThread audioThread) {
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
        audioThread.bgBuffer = buffer;
    }

    @Override
    public void onSegmentEnd() { }
}
