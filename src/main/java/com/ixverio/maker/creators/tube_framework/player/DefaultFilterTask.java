/*
 * Queued by switchFlavour onto the GLSurfaceView event queue, it gives the renderer the parameters
 * EffectParams returns for the source's current flavour.
 */
package com.ixverio.maker.creators.tube_framework.player;

import com.ixverio.maker.creators.tube.utils.EffectParams;

class DefaultFilterTask implements Runnable {
    final MediaProbe outerClass;

    DefaultFilterTask(MediaProbe mediaProbe) {
        this.outerClass = mediaProbe;
    }

    @Override
    public void run() {
        outerClass.renderer.setParams(EffectParams.paramsForFlavour(outerClass.source.getFlavour()));
    }
}
