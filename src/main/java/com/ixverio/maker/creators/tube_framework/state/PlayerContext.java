/*
 * Gives the state classes access to the player's state machine, media source and playback engine
 * through the shared StateContext.
 */
package com.ixverio.maker.creators.tube_framework.state;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube_framework.player.MediaProbe;
import com.ixverio.maker.creators.tube_framework.state.machine.StateMachine;

public interface PlayerContext {
    StateMachine getStateMachine();

    MediaSource getSource();
    MediaProbe getEngine();
}
