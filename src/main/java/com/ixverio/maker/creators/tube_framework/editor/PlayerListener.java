package com.ixverio.maker.creators.tube_framework.editor;

import com.ixverio.maker.creators.tube_framework.model.PlayerError;

/**
 * Events of a PlayerView: loading, ready, play, pause, seek, end, and a load failure.
 */
public interface PlayerListener {
    void moviePlayerWillStartLoading();

    void moviePlayerReadyToPlay();

    void moviePlayerDidStartPlayback();

    void moviePlayerDidPausePlayback();

    void moviePlayerSeekDidFinish();

    void moviePlaybackDidReachEnd();

    void moviePlayerLoadFailedWithError(PlayerError error);
}
