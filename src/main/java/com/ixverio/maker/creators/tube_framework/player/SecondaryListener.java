package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

//Callback receiving raw PCM data from the primary decoder
class SecondaryListener implements OutputSink {
    final TrackPlayer player;

    SecondaryListener(TrackPlayer player) {
        this.player = player;
    }

    @Override
    public void onData(byte[] buffer, int offset, int length, long presentationTimeUs, int flags) {
        // Only the buffer is kept. Mixing follows the seek stream's timestamps.
        player.leftBuffer = buffer;
        player.ready = true;
    }

    @Override
    public void onSeek(int progress) {
        //Do nothing
    }

    @Override
    public void onEnd() {
        //Do nothing
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFormat(MediaFormat format) {

    }
}
