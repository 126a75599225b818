/*
 * Runnable that, once run, hands the flavour parameter map given to loadFlavour to the player's
 * renderer; loadFlavour queues it on the GL view.
 */
package com.ixverio.maker.creators.tube.decode;

import java.util.HashMap;

class ApplyFlavourTask implements Runnable {

    final EffectsPlayer effects;
    final HashMap params;

    ApplyFlavourTask(EffectsPlayer effectsPlayer, HashMap flavourParams) {
        this.effects = effectsPlayer;
        this.params = flavourParams;
    }

    @Override
    public void run() {
        this.effects.videoRenderer.setParams(this.params);
    }
}
