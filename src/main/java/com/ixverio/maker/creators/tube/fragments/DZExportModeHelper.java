package com.ixverio.maker.creators.tube.fragments;

/**
 * Export-mode additions to DZEditModeHelper. Implementers supply both sets of methods.
 */
public interface DZExportModeHelper extends DZEditModeHelper {
    void onRefreshStoreItems();

    void onSeekVideo(long seekTimestamp);
}
