package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

//Callback receiving raw PCM data from the seek decoder
class PrimaryListener implements OutputSink {
    final TrackPlayer player;

    PrimaryListener(TrackPlayer player) {
        this.player = player;
    }

    /**
     * buffer and timestamp are stored before ready is set, so the spinning reader sees both once
     * ready reads true.
     */
    @Override
    public void onData(byte[] buffer, int offset, int length, long presentationTimeUs, int flags) {
        player.buffer = buffer;
        player.timestamp = presentationTimeUs;
        player.ready = true;
    }

    @Override
    public void onSeek(int progress) {
        player.listener.onSeek(progress);
    }

    @Override
    public void onEnd() {
        player.listener.onEnd();
        // ready is also set so waitForBuffer stops spinning at the end.
        player.ready = true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFormat(MediaFormat format) {

    }
}
