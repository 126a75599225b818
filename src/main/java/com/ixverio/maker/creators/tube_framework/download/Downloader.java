/*
 * Starts or cancels one download and reports to the DownloadListener given through setListener.
 */
package com.ixverio.maker.creators.tube_framework.download;

import com.ixverio.maker.creators.tube_framework.api.DownloadListener;

/**
 * One on-demand asset download (AssetDownloader).
 */
public interface Downloader {
    void start();
    void cancel();
    void setListener(DownloadListener listener);
}
