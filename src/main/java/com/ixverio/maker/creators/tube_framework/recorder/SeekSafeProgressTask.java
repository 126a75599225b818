/*
 * Timer task that reports the fragment's elapsed whole seconds to its position listener, like
 * ProgressTask, but skips each run while pendingSeek is set.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import java.util.TimerTask;

class SeekSafeProgressTask extends TimerTask {
    final VideoPlayerFragment owner;

    SeekSafeProgressTask(VideoPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.pendingSeek) {
            if (owner.positionListener != null) {
                owner.positionListener.onPosition(owner.getElapsedSeconds());
            }
        }
    }
}
