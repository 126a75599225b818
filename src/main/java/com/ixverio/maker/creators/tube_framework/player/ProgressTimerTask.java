/*
 * Fired every 33 ms by startProgressTimer, it posts message 1 to progressHandler so the update
 * runs on the main looper.
 */
package com.ixverio.maker.creators.tube_framework.player;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final MediaProbe outerClass;

    ProgressTimerTask(MediaProbe probe) {
        this.outerClass = probe;
    }

    @Override
    public void run() {
        outerClass.progressHandler.obtainMessage(1).sendToTarget();
    }
}
