package com.ixverio.maker.creators.tube_framework.listener;

import com.ixverio.maker.creators.tube_framework.model.PlayerError;

/**
 * Events of a PlayerCallbacks player: progress in percent, and the final status.
 */
public interface PlayerListener2 {
    void onProgress(int progress);

    void onStatus(PlayerError status);
}
