/*
 * DownloadQueue's events; onItemProgress gets the status code first and the removed id second.
 */
package com.ixverio.maker.creators.tube.download;

public interface QueueListener {
    void onItemStarted( int id );
    void onItemProgress( int newId , int oldId );
    void onItemUpdated( int id );
    void onItemFinished( int id );
}
