/*
 * Timer task that posts a message to the player's main-thread handler on each tick, so the timer
 * thread does no player work itself.
 */
package com.ixverio.maker.creators.tube.decode;

import java.util.TimerTask;

class PositionTimerTask extends TimerTask {
    final EffectsPlayer effects;

    PositionTimerTask(EffectsPlayer effectsPlayer) {
        this.effects = effectsPlayer;
    }

    @Override
    public void run() {
        this.effects.handler.obtainMessage(1).sendToTarget();
    }
}
