/*
 * Timer task that pushes the owning fragment's elapsed whole seconds to its position listener on
 * each run, if one is set.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import java.util.TimerTask;

class ProgressTask extends TimerTask {
    final VideoPlayerFragment owner;

    ProgressTask(VideoPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.positionListener != null) {
            owner.positionListener.onPosition(owner.getElapsedSeconds());
        }
    }
}
