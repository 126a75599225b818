package com.ixverio.maker.creators.tube_framework.api;

/**
 * Progress of an on-demand asset download; failure codes: -1 unzip, -2 HTTP or content type,
 * -4 cancelled.
 */
public interface DownloadListener {
    void onDownloadStarted();
    void onDownloadProgress(int percent);
    void onDownloadComplete();
    void onDownloadFailed(int code, int resourceId);
}
