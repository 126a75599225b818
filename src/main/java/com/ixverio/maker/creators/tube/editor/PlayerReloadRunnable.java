package com.ixverio.maker.creators.tube.editor;

/**
 * Posted by reset. Its body is like PlayerLoadRunnable's, but it does nothing once the listener is detached.
 */
class PlayerReloadRunnable implements Runnable {
    final EditorController owner;

    PlayerReloadRunnable(EditorController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.stateHolder.listener != null) {
            owner.stateHolder.listener.willPlayerLoad(true);
        }
    }
}
