/*
 * Handles each timer tick on the main looper, whatever the message code. It syncs the probe's
 * position, reports it to the listener, then pushes it to the effect timeline and, multiplied by
 * 1000, to the queue.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProgressHandler extends Handler {
    final MediaProbe outerClass;

    ProgressHandler(MediaProbe player, Looper looper) {
        super(looper);
        this.outerClass = player;
    }


    @Override
    public void handleMessage(Message m) {
        long position = outerClass.syncProgress();
        outerClass.listener.onProgress(position);
        outerClass.session.updateProgress(position);
        outerClass.queue.handleSeek(position * 1000);
    }
}
