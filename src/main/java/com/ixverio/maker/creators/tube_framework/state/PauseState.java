/*
 * Paused state that attaches itself to the engine as listener and chooses the next state. Resume
 * goes to PlayingState, a position change to PositionState, seek to SeekingState and close to
 * StopState, with each state switch made before the matching engine call. On entry from
 * BufferingState it replays the event buffered there.
 */
package com.ixverio.maker.creators.tube_framework.state;

public class PauseState extends PlayerState {
    static final String TAG = PauseState.class.getSimpleName();

    public PauseState(final StateContext context) {
        super(context);
        super.log(TAG + " CS : pause constructor : ", false);
        context.player.getEngine().attachListener(this);
    }


    @Override
    public void resume() {
        super.log(TAG + "CS : pause CA play", false);
        // The new state is set before start so that any callback start delivers reaches
        // PlayingState, whose constructor attaches it as listener.
        context.setState(new PlayingState(context));
        context.player.getEngine().start();
    }

    @Override
    public void onDimensionsChanged(int w, int h) {
        // Square sizes (w == h) are ignored; any other size goes to the state machine.
        if (w != h) {
            context.player.getStateMachine().setSize(w, h);
        }
    }

    @Override
    public void onPosition(long timestamp) {
        // The shared timestamp stores the value divided by 1000, so 5000000 becomes 5000, while
        // the engine seeks to the undivided value.
        PlayerState.timestamp = timestamp / 1000;
        context.setState(new PositionState(context));
        context.player.getEngine().seekTo(timestamp);
    }

    @Override
    public boolean previewFrame(long timestamp, boolean st) {
        return false;
    }

    @Override
    public void pause() {
        super.log(TAG + "pause called");
    }

    @Override
    public void seek(long timestamp) {
        context.setState(new SeekingState(context, timestamp));
    }

    @Override
    public void didTransitionFrom(PlayerState state) {
        if (state instanceof BufferingState) {
            PendingEvent event = ((BufferingState) state).pendingEvent;
            if (event != null) {
                // Kind 1 replays dimensions. Kind 0 replays a position, which moves on to
                // PositionState inside this transition. Any other kind replays a preview frame,
                // which this state ignores.
                if (event.kind == 1) {
                    onDimensionsChanged(event.width, event.height);
                } else if (event.kind == 0) {
                    onPosition(event.position);
                } else {
                    previewFrame(event.position, true);
                }
            }
        }
    }

    @Override
    public void close() {
        super.log(TAG + "CS : pause CA stop", false);
        context.setState(new StopState(context));
        context.player.getEngine().stop();
    }

    @Override
    public void onTime(long timestamp) {
        super.onTime(timestamp);
        super.log(TAG + " update postion in pause state", true);
    }

    @Override
    public void reset() {
        // Only prints a stack trace; the state is left as it is.
        new NullPointerException("initialize").printStackTrace();
    }

    @Override
    public void onMediaPaused() {
        super.onMediaPaused();
    }

    @Override
    public void onMediaSeek() {
        super.log(TAG + "onMediaSeek called ");
    }
}
