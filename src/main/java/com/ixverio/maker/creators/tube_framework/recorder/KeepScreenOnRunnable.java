/*
 * Posted by the fragment's startRendering to keep the screen on; it does nothing once onDestroy
 * has cleared the preview view.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

class KeepScreenOnRunnable implements Runnable {
    final EffectsPlayerFragment owner;

    KeepScreenOnRunnable(EffectsPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.previewView != null) {
            owner.previewView.setKeepScreenOn(true);
        }
    }
}
