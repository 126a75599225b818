/*
 * Main-looper handler that, for any message regardless of its code, reports the shared PlayerState
 * timestamp to the listener's onTime.
 */
package com.ixverio.maker.creators.tube_framework.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayingHandler extends Handler {

    final PlayingState owner;

    PlayingHandler(PlayingState player, Looper looper) {
        super(looper);
        owner = player;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.context.listener.onTime(PlayerState.timestamp);
    }
}
