/*
 * Runnable posted by VideoPlayer.onPosition that reports ready state true to the listener on the
 * main thread.
 */
package com.ixverio.maker.creators.tube_framework.state;

class StartTask implements Runnable {

    final VideoPlayer owner;

    StartTask(VideoPlayer player) {
        owner = player;
    }

    @Override
    public void run() {
        owner.state.listener.onReadyState(true);
    }
}
