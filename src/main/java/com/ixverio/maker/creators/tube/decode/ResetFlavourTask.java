/*
 * Runnable queued on the GL view by applyFlavour; it sets the renderer's parameters from those for
 * the movie's current flavour.
 */
package com.ixverio.maker.creators.tube.decode;

import com.ixverio.maker.creators.tube.utils.EffectParams;

class ResetFlavourTask implements Runnable {

    final EffectsPlayer effects;

    ResetFlavourTask(EffectsPlayer effectsPlayer) {
        this.effects = effectsPlayer;
    }

    @Override
    public void run() {
        this.effects.videoRenderer.setParams(EffectParams.paramsForFlavour(this.effects.movie.getFlavour()));
    }
}
