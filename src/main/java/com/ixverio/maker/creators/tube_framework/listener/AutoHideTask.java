/*
 * Timer task that, if focus has not yet ended, marks focus locked, cancels and drops the
 * renderer's focus timer, and reports a failed focus to the recording callback.
 */
package com.ixverio.maker.creators.tube_framework.listener;

import java.util.Timer;
import java.util.TimerTask;

class AutoHideTask extends TimerTask {

    final CameraPreviewRenderer owner;

    AutoHideTask(CameraPreviewRenderer player) {
        owner = player;
    }

    @Override
    public void run() {
        // The focusLocked check turns this into a no-op when CameraEventRelay.onFocusEnded has
        // already run, so focus end is reported once.
        if (!owner.focusLocked) {
            owner.focusLocked = true;
            Timer timer = owner.focusTimer;
            if (timer != null)
                timer.cancel();
            owner.focusTimer = null;
            if (owner.recordingCallback != null)
                owner.recordingCallback.onFocusEnded(false);
        }
    }
}
