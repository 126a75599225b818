/*
 * Adapter that takes extractor callbacks and passes them to the mixer's own listener, filtered by
 * the mixer's paused, stopped and pending flags. Sample timestamps are moved from source time onto
 * the segment's timeline and are forwarded only inside the segment's start-to-end window. At a
 * segment end, the mixer's segment picks the next state: it either reports the end upward or has
 * the mixer handle the new state.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaFormat;
import android.util.Log;

@SuppressWarnings("unused")
class AudioExtractorListener implements ExtractorListener {
    final AudioMixer extractor;

    AudioExtractorListener(AudioMixer mixer) {
        extractor = mixer;
    }

    @Override
    public void onFlush() {
        extractor.listener.onFlush();
    }

    @Override
    public void onProgress(int p) {
        // A pending release uses up this progress event: the flag is cleared and nothing is
        // forwarded.
        if (extractor.releasePending) {
            extractor.releasePending = false;
            Log.v(AudioMixer.TAG, "DZAudioExtractor::onReleaseAudioDecoder");
        } else if (!extractor.paused && !extractor.stopped) {
            extractor.progressPending = false;
            extractor.listener.onProgress(p);
        }
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        extractor.listener.onFormatChanged(format);
    }

    @Override
    public void onSampleData(byte[] buffer, int size, int flags, long time, int offset) {
        extractor.currentTimeUs = time;
        // map the source timestamp onto the segment's timeline position
        long position = extractor.segment.start + time - extractor.segment.sourceStart;
        // Example: start 1000, sourceStart 500 and time 700 give position 1200, which is forwarded
        // only if end is at least 1200. Samples before start are dropped without a log, and
        // samples past end move currentTimeUs to offset + start.
        if (position > extractor.segment.end) {
            Log.d(AudioMixer.TAG, "reached end of segment lets step out");
            extractor.currentTimeUs = extractor.segment.offset + extractor.segment.start;
        } else if (position >= extractor.segment.start) {
            extractor.listener.onSampleData(buffer, size, flags, position, offset);
        }
    }

    @Override
    public void onSegmentEnd() {
        if (extractor.paused || extractor.stopped) {
            return;
        }

        // currentTimeUs is cleared before the state change so a new segment does not start from
        // the old time.
        extractor.currentTimeUs = -1;

        int next = extractor.segment.nextState();
        if (next == 4) {
            extractor.listener.onSegmentEnd();
        } else {
            extractor.handleSegmentState(next);
        }
    }
}
