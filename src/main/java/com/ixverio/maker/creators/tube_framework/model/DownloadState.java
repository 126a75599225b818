package com.ixverio.maker.creators.tube_framework.model;

/**
 * States of an on-demand asset download.
 */
public enum DownloadState {
    VZOnDemandNotDownloaded,
    VZOnDemandDownloadWillStart,
    VZOnDemandDownloadDidStart,
    VZOnDemandDownloadComplete,
    VZOnDemandDownloadFailed,
    VZOnDemandDownloadCancelled
}
