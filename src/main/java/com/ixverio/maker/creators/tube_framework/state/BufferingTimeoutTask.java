/*
 * Fallback run by BufferingState's main-thread handler that forces the pause transition by calling
 * onMediaPaused.
 */
package com.ixverio.maker.creators.tube_framework.state;

class BufferingTimeoutTask implements Runnable {

    final BufferingState owner;

    BufferingTimeoutTask(BufferingState player) {
        owner = player;
    }

    @Override
    public void run() {
        owner.onMediaPaused();
    }
}
