/*
 * Posted 50 ms after the GL surface is created to start rendering; it is skipped when onDestroy
 * has already cleared the engine or the view.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

class SurfaceReadyRunnable implements Runnable {
    final EffectsPlayerFragment owner;

    SurfaceReadyRunnable(EffectsPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.playerEngine != null && owner.previewView != null) {
            owner.startRendering();
        }
    }
}
