package com.ixverio.maker.creators.tube.editor;

/**
 * Posted by restart on the main handler. It calls willPlayerLoad(true) on the holder's current
 * listener, if one is still attached.
 */
class PlayerLoadRunnable implements Runnable {
    final EditorController owner;

    PlayerLoadRunnable(EditorController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.stateHolder.listener != null) {
            owner.stateHolder.listener.willPlayerLoad(true);
        }
    }
}
