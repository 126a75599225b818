package com.ixverio.maker.creators.tube.fragments;

import com.ixverio.maker.creators.tube.adapters.DownloadController;

/**
 * A grid whose cells show the progress of their pack's download.
 */
public interface OnDemandUpdateHandler extends DownloadController {
    void updateItem(int position);

    void updateItem(int position, int progress);
}
