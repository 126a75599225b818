/*
 * Base playback state that every concrete state extends. Engine commands such as rate, viewport,
 * surface, options, volume and release go straight to the engine whatever the state is. Several
 * playback events are forwarded to the context's listener. Transitions and state-specific
 * reactions are left to subclasses, and most hooks here do nothing. seek prints a stack trace and
 * changes nothing unless a subclass overrides it.
 */
package com.ixverio.maker.creators.tube_framework.state;

import android.opengl.GLSurfaceView;

import com.ixverio.maker.creators.tube_framework.player.PlaybackListener;

import java.util.HashMap;

public class PlayerState implements PlaybackListener {
    /**
     * Static, so a single position is shared by all states and is read by PlayingHandler. States
     * write it on seeks and when media starts.
     */
    static long timestamp = 0;
    /**
     * Shared context through which a state reaches the engine and the listener, and replaces
     * itself with the next state.
     */
    StateContext context;
    static final String TAG = PlayerState.class.getSimpleName();

    public PlayerState(StateContext context) {
        this.context = context;
    }

    @Override
    public void play() {
        context.listener.play();
    }

    @Override
    public void stop() {
        context.listener.stop();
    }

    public void resume() {
        log("resume illigal state resume", true);
    }

    public void setRate(int rate) {
        context.player.getEngine().setRate(rate);
    }


    public void onDimensionsChanged(int width, int height) {

    }

    @Override
    public void onStatus(int what, int a1, int a2) {
        context.listener.onStatus(what, a1, a2);
    }

    public void setViewport(int arg1, int arg2, int arg3, int arg4, int arg5) {
        context.player.getEngine().setViewport(arg1, arg2, arg3, arg4, arg5);
    }

    public void onPosition(long timestamp) {

    }

    public void setSurfaceView(GLSurfaceView surfaceView) {
        context.player.getEngine().setSurfaceView(surfaceView);
    }

    /**
     * Called by StateContext.setState on the outgoing state before the swap, with the incoming
     * state as argument.
     */
    public void willTransitionTo(PlayerState state) {

    }

    /**
     * Both log overloads are empty, so the log calls throughout the states produce no output.
     */
    public void log(String tag) {
    }

    public void log(String tag, boolean exception) {
    }


    public void setOptions(HashMap<String, Object> options) {
        context.player.getEngine().setOptions(options);
    }

    public boolean previewFrame(long position, boolean keyFrameOnly) {
        return false;
    }

    public void pause() {

    }

    public void setVolume(int vol) {
        context.player.getEngine().setVolume(vol);
    }

    public void seek(long timestamp) {
        new NullPointerException("illigal state").printStackTrace();
    }

    /**
     * Called on the incoming state after the swap, with the outgoing state as argument. Subclasses
     * use it to attach listeners or to replay buffered events.
     */
    public void didTransitionFrom(PlayerState state) {

    }

    @Override
    public void onMessage(String msg) {
        context.listener.onMessage(msg);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        context.listener.onLoadingChanged(isLoading);
    }

    /**
     * Returns whatever the engine reports for the options, whatever the current state is.
     */
    public boolean applyOptions(HashMap<String, Object> options) {
        return context.player.getEngine().applyOptions(options);
    }

    public void close() {
        log("stop illigal state", true);
    }

    @Override
    public void onTime(long timestamp) {

    }

    @Override
    public void onReadyState(boolean isReady) {
    }

    public void reset() {
    }

    public void releasePlayer() {
        context.player.getEngine().release();
    }

    public boolean isPlaying() {
        return context.player.getEngine().isPlaying();
    }

    public int getState() {
        return context.player.getEngine().getState();
    }


    public int getDuration() {
        return context.player.getEngine().getDuration();
    }

    @Override
    public void onPlayerSetUp() {

    }

    @Override
    public void onMediaLoaded() {
        context.listener.onMediaLoaded();
    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onMediaPaused() {
        context.listener.onMediaPaused();
    }

    @Override
    public void onMediaStarted() {
        context.listener.onMediaStarted();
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

}
