package com.ixverio.maker.creators.tube_framework.listener;

import com.ixverio.maker.creators.tube_framework.model.PlayerError;

/**
 * Events of a PlayerCallbacks player: progress in percent, and the final status (reported under
 * onStatus, implemented under onError).
 */
public interface PlayerListener2 {
    void onProgress(int progress);

    void onError(PlayerError status);

    default void onStatus(PlayerError status) {
        onError(status);
    }
}
