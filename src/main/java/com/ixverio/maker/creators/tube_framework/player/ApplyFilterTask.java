/*
 * Queued by changeSource onto the GLSurfaceView event queue, it passes the new parameter map to
 * the probe's renderer.setParams.
 */
package com.ixverio.maker.creators.tube_framework.player;

import java.util.HashMap;

class ApplyFilterTask implements Runnable {
    final MediaProbe outerClass;
    final HashMap newParams;

    ApplyFilterTask(MediaProbe probe, HashMap paramMap) {
        this.outerClass = probe;
        this.newParams = paramMap;
    }

    @Override
    public void run() {
        outerClass.renderer.setParams(newParams);
    }
}
