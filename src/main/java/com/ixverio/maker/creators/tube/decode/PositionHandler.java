/*
 * Main-looper handler: for every timer message it refreshes the player's effect state at the
 * current position. While that position is within the movie duration, it reports position / 1000
 * to the callback and updates the timeline and cut slider.
 */
package com.ixverio.maker.creators.tube.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PositionHandler extends Handler {
    final EffectsPlayer player;

    PositionHandler(EffectsPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message message) {
        long position = this.player.getPosition(true);
        if (this.player.getCurrentPosition()<=player.movie.getDuration()) {
            this.player.eventCallback.onUpdatePosition(position / 1000);
            player.audioController.updatePosition(position);
            player.textController.blockSlider(position);
        }
    }
}
