package com.ixverio.maker.creators.tube_framework.download;

import com.ixverio.maker.creators.tube_framework.api.DownloadListener;
import com.ixverio.maker.creators.tube_framework.model.DownloadState;

import java.io.File;

/**
 * General implementation of the downloader for
 * Audio Clip, Themes
 */
public class AssetDownloader implements Downloader {
    private static final String TAG = AssetDownloader.class.getSimpleName();
    private String downloadUrl;
    private String directoryPath;
    private DownloadTask task;
    DownloadListener listener;
    DownloadState state = DownloadState.VZOnDemandNotDownloaded;
    String fileName;
    int resourceId;


    @Override
    public void start() {
        task = new DownloadTask(this);

        // make base directory
        File file = new File(directoryPath);
        if(!file.exists())
            file.mkdirs();

        String directory = file.getPath();
        state = DownloadState.VZOnDemandDownloadWillStart;
        task.execute(downloadUrl, directory);
    }

    @Override
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Parameters to marshall download task.
     *
     * @param url               URL to download from
     * @param fileName          name of the asset, used as its download flag
     * @param directoryPath     path to directory to download to
     * @param downloadAssetCode code of the asset being downloaded.
     */
    void configure(String url, String fileName, String directoryPath, int downloadAssetCode) {
        downloadUrl = url;
        this.fileName = fileName;
        this.directoryPath = directoryPath;
        resourceId = downloadAssetCode;
    }

    /* (non-Javadoc)
     * @see com.ixverio.maker.creators.tube_framework.api.Downloader#cancel()
     */
    @Override
    public void cancel() {
        state = DownloadState.VZOnDemandDownloadCancelled;
        if (null != task) {
            task.cancel(true);
        }
    }
}
