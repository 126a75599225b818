/*
 * Receives render progress in milliseconds, error endings and completion from MoviePlayer.
 */
package com.ixverio.maker.creators.tube_framework.player;

public interface PlayerListener {

    void onProgress(long timeMs);

    void onFileEnded(String message, boolean isError);

    void onFinished();
}
