/*
 * Active playback state that attaches itself to the engine as listener. On pause it moves to
 * BufferingState, on close to StopState, on a position change to PositionState, and on the
 * engine's pause report to PauseState. The pause, close and position paths cancel the timer field
 * before switching.
 */
package com.ixverio.maker.creators.tube_framework.state;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

public class PlayingState extends PlayerState {

    static final String TAG = PlayingState.class.getSimpleName();
    public Handler handler = new PlayingHandler(this, Looper.getMainLooper());
    Timer timer;

    public PlayingState(final StateContext context) {
        super(context);
        super.log(TAG + "CS : GDStatePlaying constructor", false);
        context.player.getEngine().attachListener(this);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void resume() {
        super.resume();
        super.log(TAG + " resume", true);
    }


    @Override
    public void onPosition(long timestamp) {
        cancelTimer();
        // Stored undivided, unlike in PauseState, which stores the value divided by 1000.
        PlayerState.timestamp = timestamp;
        super.log(PlayerState.TAG + "CS : play CA seek player : " + timestamp, false);
        context.setState(new PositionState(context));
        context.player.getEngine().seekTo(timestamp);
    }

    @Override
    public boolean previewFrame(long position, boolean size) {
        cancelTimer();
        super.log(PlayingState.TAG + " previewVideoFrame", true);
        return super.previewFrame(position, size);
    }

    @Override
    public void pause() {
        cancelTimer();
        super.log(PlayerState.TAG + "CS : play CA pause", false);
        context.listener.onMediaStopped();
        // BufferingState is entered before the engine pauses, so its 100 ms fallback is already
        // scheduled and it is attached to receive the engine's pause report.
        context.setState(new BufferingState(context));
        context.player.getEngine().pause();
    }

    @Override
    public void close() {
        cancelTimer();
        super.log(PlayerState.TAG + "CS : play CA stop", false);
        context.setState(new StopState(context));
        context.player.getEngine().stop();
    }

    @Override
    public void onTime(long timestamp) {
        context.listener.onTime(timestamp);
    }

    @Override
    public void onMediaPaused() {
        // The state is switched before the listener hears of the pause.
        context.setState(new PauseState(context));
        context.listener.onMediaPaused();
    }

    @Override
    public void onMediaStarted() {
        // Resets the shared position to 0. super.onMediaStarted forwards the same event again, so
        // the listener's onMediaStarted runs twice per call.
        timestamp = 0;
        cancelTimer();
        context.listener.onMediaStarted();
        super.onMediaStarted();
    }

    @Override
    public void onMediaSeek() {
    }
}
