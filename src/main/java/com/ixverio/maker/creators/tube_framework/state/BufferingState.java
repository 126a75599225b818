/*
 * Transitional state entered on pause that waits for the engine's pause callback, with a 100 ms
 * fallback on the main looper that calls onMediaPaused itself. While it waits, it keeps only the
 * latest dimension, position or preview-frame event in pendingEvent, each new one replacing the
 * last. onMediaPaused cancels the fallback and moves to PauseState, which replays the kept event.
 */
package com.ixverio.maker.creators.tube_framework.state;

import android.os.Handler;
import android.os.Looper;

public class BufferingState extends PlayerState {
    public PendingEvent pendingEvent;
    static final String TAG = BufferingState.class.getSimpleName();
    final Handler handler = new Handler(Looper.getMainLooper());
    Runnable timeoutTask = new BufferingTimeoutTask(this);

    public BufferingState(final StateContext context) {
        super(context);
        // Whichever comes first, the engine's pause callback or this 100 ms task, runs
        // onMediaPaused. The removeCallbacks call there keeps the task from firing after the
        // engine's callback.
        handler.postDelayed(timeoutTask, 100);
        super.log(TAG + "constructor", false);
        context.player.getEngine().attachListener(this);
    }


    @Override
    public void resume() {
        super.log(TAG + "resume called");
    }

    // Event kinds: 1 = dimensions, 0 = position, 2 = preview frame
    @Override
    public void onDimensionsChanged(int width, int height) {
        pendingEvent = new PendingEvent(1);
        pendingEvent.setDimensions(width, height);
    }

    @Override
    public void onPosition(long timestamp) {
        pendingEvent = new PendingEvent(0);
        pendingEvent.setPosition(timestamp);
    }

    @Override
    public boolean previewFrame(long timestamp, boolean mode) {
        pendingEvent = new PendingEvent(2);
        pendingEvent.setPosition(timestamp);
        return false;
    }

    @Override
    public void pause() {
        super.log(TAG + "resume called");
    }

    @Override
    public void close() {
        super.log(TAG + " stop invalid", true);
    }

    @Override
    public void onTime(long timestamp) {
        super.log(TAG + "resume called");
    }

    @Override
    public void onMediaPaused() {

        super.log(TAG + ": media paused changes state", false);
        context.listener.onMediaIdle();
        handler.removeCallbacks(timeoutTask);
        // setState calls PauseState.didTransitionFrom with this state, and that hook reads
        // pendingEvent, so the field is cleared only after the transition.
        context.setState(new PauseState(context));
        context.listener.onMediaPaused();
        pendingEvent = null;
    }
}
