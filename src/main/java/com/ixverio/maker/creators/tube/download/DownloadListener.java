/*
 * FileDownloadTask's result callback; onSuccess gets the in-memory body, which is null for file
 * downloads.
 */
package com.ixverio.maker.creators.tube.download;

public interface DownloadListener {
    void onFailure();
    void onSuccess( String response );
}
