package com.ixverio.maker.creators.tube.editor;

/**
 * Posted by reset. Its body is the same as PlayerLoadRunnable's.
 */
class PlayerReloadRunnable implements Runnable {
    final EditorController owner;

    PlayerReloadRunnable(EditorController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stateHolder.listener.willPlayerLoad(true);
    }
}
