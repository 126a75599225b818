/*
 * Posted to the main looper by MoviePlayer.onEncodingDone, so that the listener's onFinished runs
 * on the main thread.
 */
package com.ixverio.maker.creators.tube_framework.player;

class CompletionTask implements Runnable {
    final MoviePlayer owner;

    CompletionTask(MoviePlayer owner) {
        this.owner = owner;
    }


    public void run() {
        owner.listener.onFinished();
    }
}
