/*
 * Public player facade that builds the engine with itself as listener, a StateContext starting in
 * IdleState, and a state machine. Most commands are routed to the current state through
 * state.getState(), so their effect depends on which PlayerState is current. setPaused and the
 * getters from getTimestamp onward talk to the engine directly. The listener callbacks it
 * implements are empty except onPosition, which starts a seek in the current state.
 */
package com.ixverio.maker.creators.tube_framework.state;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube_framework.player.MediaProbe;
import com.ixverio.maker.creators.tube_framework.player.PlaybackListener;
import com.ixverio.maker.creators.tube_framework.state.machine.StateListener;
import com.ixverio.maker.creators.tube_framework.state.machine.StateMachine;

import java.util.HashMap;

public class VideoPlayer implements PlaybackListener, StateListener, PlayerEvents, PlayerContext {
    /**
     * Queues StartTask and ReadyTask for the main thread, so their ready report runs after the
     * current main-thread message finishes.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    StateMachine stateMachine;
    MediaProbe engine;
    /**
     * Holds the StateContext, not a state; state.getState() returns the current PlayerState.
     */
    StateContext state;
    public boolean playing = false;
    /**
     * A constant false, so the debug logging branches never run.
     */
    private static final Boolean DEBUG = false;
    static final String TAG = VideoPlayer.class.getSimpleName();

    public VideoPlayer(MediaSource source, HashMap<String, Object> options, PlaybackListener listener) {
        // The engine gets this object as its listener, and the states later reach the same engine
        // through getEngine.
        engine = new MediaProbe(source, options, null, this);
        state = new StateContext(this, listener);
        stateMachine = new StateMachine(this, this);
    }

    public int getVolume() {
        return this.engine.getVolume();
    }

    @Override
    public void play() {
        if (DEBUG) {
            Log.e(TAG, "conflict ");
        }
        this.state.getState().play();
    }

    @Override
    public void stop() {
        this.state.getState().stop();
    }

    @Override
    public MediaProbe getEngine() {
        return this.engine;
    }

    public void setRate(int rate) {
        this.state.getState().setRate(rate);
    }

    @Override
    public void onStatus(int what, int a1, int a2) {
    }

    public void setViewport(int width, int height, int off_x, int off_y, int viewMode) {
        this.state.getState().setViewport(width, height, off_x, off_y, viewMode);
    }

    @Override
    public void onPosition(long timestamp) {
        // The ready report is queued for later, while seek on the current state runs now. In
        // PauseState this enters SeekingState; states without a seek override print a stack trace.
        mainHandler.post(new StartTask(this));
        this.state.getState().seek(timestamp);
    }

    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.state.getState().setSurfaceView(surfaceView);
    }

    public void setOptions(HashMap<String, Object> options) {
        this.state.getState().setOptions(options);
    }

    public void setPaused(boolean pause) {
        // Skips the states: only the playing flag and the engine change, and the current state
        // stays the same.
        playing = !pause;
        engine.setPaused(pause);
    }

    public boolean previewFrame(long position, boolean keyFrameOnly) {
        // Routes to onPosition rather than previewFrame and always returns true. In PlayingState
        // or PauseState this moves to PositionState and seeks the engine.
        this.state.getState().onPosition(position);
        return true;
    }

    @Override
    public MediaSource getSource() {
        return engine.getSource();
    }

    public void setVolume(int volume) {
        this.state.getState().setVolume(volume);
    }

    public void seekTo(long timestamp) {
        if (DEBUG && DEBUG) {
            Log.i(TAG, "seek time stamp" + timestamp);
        }
        // Takes the same path as previewFrame: the current state's onPosition decides whether a
        // seek happens.
        this.state.getState().onPosition(timestamp);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    public boolean applyOptions(HashMap<String, Object> options) {
        return this.state.getState().applyOptions(options);
    }


    @Override
    public StateMachine getStateMachine() {
        return stateMachine;
    }

    @Override
    public void onTime(long timestamp) {
    }

    @Override
    public void onReadyState(boolean isReady) {
    }

    public void start() {
        // Maps to resume. Among the states shown, only PauseState moves to playback on it.
        this.state.getState().resume();
    }

    public void pause() {
        if(DEBUG)
            Log.d(TAG, "pausePlayer: ");
        this.state.getState().pause();
    }

    public void close() {
        this.state.getState().close();
    }

    public void reset() {
        // ReadyTask is queued before the state's reset runs; PauseState's reset only prints a
        // stack trace.
        mainHandler.post(new ReadyTask(this));
        this.state.getState().reset();
    }

    public void releasePlayer() {
        this.state.getState().releasePlayer();
    }

    public boolean isPlaying() {
        return this.state.getState().isPlaying();
    }

    public int getState() {
        // Returns the engine's state code through the current state, not the PlayerState object.
        return this.state.getState().getState();
    }

    @Override
    public void onPlayerSetUp() {

    }

    public int getDuration() {
        return this.state.getState().getDuration();
    }

    @Override
    public void onMediaLoaded() {

    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onMediaPaused() {
    }

    @Override
    public void onMediaStarted() {
    }

    @Override
    public void onMediaSeek() {
    }

    @Override
    public void onSeekFinished() {

    }

    @Override
    public void onMediaCompleted() {
    }

    @Override
    public void onMediaStopped() {
    }

    @Override
    public void onMediaIdle() {
    }

    public long getTimestamp() {
        // The getters from here on read the engine directly, whatever the current state is.
        return this.engine.getTimestamp();
    }

    public HashMap<String, Object> getOptions() {
        return this.engine.getOptions();
    }

    public int getVideoWidth() {
        return this.engine.getVideoWidth();
    }

    public int getVideoHeight() {
        return this.engine.getVideoHeight();
    }

    public int getBufferPercent() {
        return this.engine.getBufferPercent();
    }

}
