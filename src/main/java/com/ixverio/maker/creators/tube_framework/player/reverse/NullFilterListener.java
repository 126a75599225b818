/*
 * An encoder file listener given to the reverser's MediaEncoder; onFilterFile answers false for
 * every message.
 */
package com.ixverio.maker.creators.tube_framework.player.reverse;

class NullFilterListener implements com.globaldelight.multimedia.model.EncoderFileListener {
    final VideoReverser owner;

    NullFilterListener(VideoReverser owner) {
        this.owner = owner;
    }

    @Override
    public boolean onFilterFile(String message) {
        return false;
    }
}
