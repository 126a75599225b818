/*
 * Runnable posted by VideoPlayer.reset that reports ready state true to the listener on the main
 * thread.
 */
package com.ixverio.maker.creators.tube_framework.state;

class ReadyTask implements Runnable {

    final VideoPlayer owner;

    ReadyTask(VideoPlayer player) {
        owner = player;
    }

    @Override
    public void run() {
        owner.state.listener.onReadyState(true);
    }
}
