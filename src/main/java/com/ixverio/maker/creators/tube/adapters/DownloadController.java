/*
 * Callbacks keyed by list position for starting a download with a Downloader, cancelling one, and
 * asking whether a row is downloading or active; FilterModeListener extends it.
 */
package com.ixverio.maker.creators.tube.adapters;

import com.ixverio.maker.creators.tube_framework.download.Downloader;

public interface DownloadController {

          public void cancelDownload(int position);
          public void onStartDownload(Downloader downloader,int position);
          public boolean isDownloading(int position);
          public boolean isActiveDownload(int position);
}
