/*
 * Takes the clipped output of AudioMixer for TrackPlayer: the buffer reference and timestamp are
 * stored and the shared ready flag is raised for waitForBuffer, while progress goes to
 * onReleaseRequested.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

import com.ixverio.maker.creators.tube.decode.ExtractorListener;

//Callback receiving raw PCM data from the seek decoder
class PrimaryListener implements ExtractorListener {
    final TrackPlayer player;

    PrimaryListener(TrackPlayer player) {
        this.player = player;
    }

    @Override
    public void onSampleData(byte[] buffer, int offset, int length, long presentationTimeUs, int flags) {
        player.buffer = buffer;
        player.timestamp = presentationTimeUs;
        player.ready = true;
    }

    @Override
    public void onProgress(int progress) {
        player.listener.onReleaseRequested(progress);
    }

    @Override
    public void onSegmentEnd() {
        player.listener.onPlaybackEnded();
        // Raising ready lets a waiting loop exit, leaving the previous buffer in place.
        player.ready = true;
    }

    @Override
    public void onFlush() {

    }

    @Override
    public void onFormatChanged(MediaFormat format) {

    }
}
