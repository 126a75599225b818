/*
 * Feeds extractor callbacks into a SampleSource: each sample's bytes go into owner.sampleData,
 * which is then flagged ready. The end of a segment rewinds the owner's extractor to time 0, so
 * extraction repeats, and the other callbacks do nothing.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaFormat;

class SampleListenerAdapter implements ExtractorListener {
    final SampleSource owner;

    SampleListenerAdapter(SampleSource owner) {
        this.owner = owner;
    }

    @Override
    public void onFlush() {
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
    }

    @Override
    public void onSampleData(byte[] audioSample, int ampLength, int trackType, long timestamp, int sync) {
        owner.sampleData = audioSample;
        owner.sampleReady = true;
    }

    @Override
    public void onProgress(int percentCompleted) {
    }

    @Override
    public void onSegmentEnd() {
        owner.extractor.seekTo(0L);
    }
}
