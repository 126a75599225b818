/*
 * Stores each buffer from TrackPlayer's extra decoder in rightBuffer and raises ready for
 * drainExtra; at segment end it stops and clears that decoder and tells the renderer to stop.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

import com.ixverio.maker.creators.tube.decode.ExtractorListener;

//Callback receiving raw PCM data from the extra decoder
class TertiaryListener implements ExtractorListener {
    final TrackPlayer player;

    TertiaryListener(TrackPlayer player) {
        this.player = player;
    }

    @Override
    public void onSampleData(byte[] buffer, int offset, int length, long presentationTimeUs, int flags) {
        player.rightBuffer = buffer;
        player.ready = true;
    }

    @Override
    public void onSegmentEnd() {
        player.extraDecoder.stop();
        // With extraDecoder null, decodeNext mixes in the background or nothing.
        player.extraDecoder = null;
        player.host.onRenderStop();
    }

    @Override
    public void onFlush() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFormatChanged(MediaFormat format) {

    }
}
