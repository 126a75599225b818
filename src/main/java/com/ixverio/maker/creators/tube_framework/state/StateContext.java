/*
 * Holds the current player state, starting with IdleState, together with the player and the
 * listener that the states use.
 */
package com.ixverio.maker.creators.tube_framework.state;

import com.ixverio.maker.creators.tube_framework.player.PlaybackListener;

public class StateContext {
    private PlayerState state;
    public PlayerContext player;
    public PlaybackListener listener;

    public StateContext(PlayerContext player, PlaybackListener listener) {
        this.player = player;
        this.listener = listener;
        this.state = new IdleState(this);
    }

    public PlayerState getState() {
        return state;
    }

    public void setState(PlayerState state) {
        // The order is outgoing hook, swap, incoming hook. Because the swap comes before
        // didTransitionFrom, the new state may itself call setState there and nest a further
        // transition, as PauseState does when it replays a position.
        this.state.willTransitionTo(state);
        PlayerState lastState = this.state;
        this.state = state;
        this.state.didTransitionFrom(lastState);
    }
}
