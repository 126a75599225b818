/*
 * RecordingStopListener posts this task. It tells the bound RecorderCallbacks that recording has
 * stopped, and does nothing when no callback is bound.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

class NotifyStoppedTask implements Runnable {
    final RecordingStopListener listener;

    NotifyStoppedTask(RecordingStopListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.listener != null) {
            listener.fragment.listener.didStopRecording();
        }
    }
}
