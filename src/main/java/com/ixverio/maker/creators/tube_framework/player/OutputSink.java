/*
 * Declares five callbacks for start, seek progress, media format, timestamped sample data with
 * flags, and end.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

public interface OutputSink {
    void onStart();

    void onSeek(int progress);

    void onFormat(MediaFormat format);

    void onData(byte[] buffer, int offset, int length, long timestamp, int flags);

    void onEnd();
}
