/*
 * Stores each buffer from TrackPlayer's background decoder in leftBuffer and raises the shared
 * ready flag that fillFromDecoder spins on. Progress and segment-end events are ignored;
 * fillFromDecoder itself seeks back to startOffset when decodeNext returns true.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

import com.ixverio.maker.creators.tube.decode.ExtractorListener;

//Callback receiving raw PCM data from the primary decoder
class SecondaryListener implements ExtractorListener {
    final TrackPlayer player;

    SecondaryListener(TrackPlayer player) {
        this.player = player;
    }

    @Override
    public void onSampleData(byte[] buffer, int offset, int length, long presentationTimeUs, int flags) {
        player.leftBuffer = buffer;
        player.ready = true;
    }

    @Override
    public void onProgress(int progress) {
        //Do nothing
    }

    @Override
    public void onSegmentEnd() {
        //Do nothing
    }

    @Override
    public void onFlush() {

    }

    @Override
    public void onFormatChanged(MediaFormat format) {

    }
}
