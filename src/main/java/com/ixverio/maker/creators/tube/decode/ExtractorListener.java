/*
 * Callback contract through which an extractor streams sample buffers and playback events to its
 * consumer.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaFormat;

public interface ExtractorListener {
    void onProgress(int value);
    void onFlush();
    void onFormatChanged(MediaFormat format);
    void onSampleData(byte[] buffer, int size, int flags, long time, int offset);
    void onSegmentEnd();
}
