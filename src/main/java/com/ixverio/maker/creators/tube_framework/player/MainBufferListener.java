/*
 * Receives the movie's own decoded audio for an AudioThread and passes stream events on to the
 * owning MoviePlayer.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

class MainBufferListener implements OutputSink {
    final AudioThread owner;

    MainBufferListener(AudioThread owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSeek(int id) {
        // Counts toward the two onStreamStopped calls the player needs before it starts the
        // encoder.
        this.owner.owner.onStreamStopped();
    }

    @Override
    public void onFormat(MediaFormat mediaFormat) {

    }

    @Override
    public void onData(byte[] data, int size, int flags, long id, int chunkIndex) {
        // Setting the flag releases the run loop's wait. The chunk id becomes the presentation
        // time used for pacing and effect lookup.
        this.owner.mainReady = true;
        this.owner.mainBuffer = data;
        this.owner.presentationTime = id;
    }

    @Override
    public void onEnd() {
        this.owner.owner.onStreamEnded();
    }
}
