/*
 * Seeks to a stored target in three steps: it stops the engine once it becomes current, seeks when
 * the engine reports set-up, and moves to PauseState and reports the seek finished when the seek
 * is reported.
 */
package com.ixverio.maker.creators.tube_framework.state;

public class SeekingState extends PlayerState {
    long seekTarget;
    static final String TAG = SeekingState.class.getSimpleName();

    public SeekingState(StateContext context, long timestamp) {
        super(context);
        this.seekTarget = timestamp;
        log(TAG + "contrsycotro ", false);
    }

    @Override
    public void didTransitionFrom(PlayerState state) {
        log(TAG + "didTransitionFrom ", false);
        context.player.getEngine().attachListener(this);
        context.player.getEngine().stop();
    }

    @Override
    public void onPlayerSetUp() {
        log(TAG + " onPlayerSetUp " + seekTarget, false);
        context.player.getEngine().seekTo(seekTarget);
    }

    @Override
    public void onPlayerReleased() {
        log(TAG + "onPlayerReleased ", false);
        context.player.getEngine().stopPlayback();
    }

    @Override
    public void onMediaSeek() {
        log(TAG + "onMediaSeek ", false);
        context.setState(new PauseState(context));
        context.listener.onSeekFinished();
    }
}
