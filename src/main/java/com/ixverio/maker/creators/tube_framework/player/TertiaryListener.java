package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

//Callback receiving raw PCM data from the extra decoder
class TertiaryListener implements OutputSink {
    final TrackPlayer player;

    TertiaryListener(TrackPlayer player) {
        this.player = player;
    }

    @Override
    public void onData(byte[] buffer, int offset, int length, long presentationTimeUs, int flags) {
        player.rightBuffer = buffer;
        player.ready = true;
    }

    /**
     * Clears the player's extra decoder so later frames go back to the background or to no mix.
     * Then tells the host that rendering stopped.
     */
    @Override
    public void onEnd() {
        player.extraDecoder.stop();
        player.extraDecoder = null;
        player.host.onRenderStop();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSeek(int progress) {

    }

    @Override
    public void onFormat(MediaFormat format) {

    }
}
