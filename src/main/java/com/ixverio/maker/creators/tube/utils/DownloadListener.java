package com.ixverio.maker.creators.tube.utils;

/**
 * Told by VideoDownloadTask how a video download goes.
 */
public interface DownloadListener {
    void downloadError(String message);

    void onProgressUpdate(int progress);

    void onVideoDownlaodComplete();
}
