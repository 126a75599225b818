/*
 * Receives the background music file's decoded audio for an AudioThread.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

class SecondBufferListener implements OutputSink {
    final AudioThread owner;

    SecondBufferListener(AudioThread owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() { }

    @Override
    public void onSeek(int id) { }

    @Override
    public void onFormat(MediaFormat mediaFormat) { }

    @Override
    public void onData(byte[] data, int size, int flags, long id, int chunkIndex) {
        // Raising the shared flag ends the run loop's wait for a background chunk. This chunk is
        // replaced by the clip chunk while a clip is playing.
        this.owner.mainReady = true;
        this.owner.secondaryBuffer = data;
    }

    @Override
    public void onEnd() { }
}
