/*
 * Job events keyed by list id; DownloadWorker passes -1 or -4 as onReplaced's newId.
 */
package com.ixverio.maker.creators.tube.download;

public interface DownloadProgressListener {
    void onStarted( int id );
    void onProgress( int progress , int id );
    void onFinished( int id );
    void onReplaced( int newId , int oldId );
}
