/*
 * Receives the decoded effect sound clip for an AudioThread, replacing the background chunk in the
 * mix while the clip plays.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

class ThirdBufferListener implements OutputSink {
    final AudioThread owner;

    ThirdBufferListener(AudioThread owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {}

    @Override
    public void onSeek(int id) {}

    @Override
    public void onFormat(MediaFormat mediaFormat) {}

    @Override
    public void onData(byte[] data, int size, int flags, long id, int chunkIndex) {
        this.owner.mainReady = true;
        this.owner.tertiaryBuffer = data;
    }

    @Override
    public void onEnd() {
        // Clearing the reference makes the next run loop iteration take the branch with no clip.
        this.owner.secondaryDecoder.stop();
        this.owner.secondaryDecoder = null;
    }
}
