/*
 * Events for one queued export, each carrying that export's media id.
 */
package com.ixverio.maker.creators.tube.timeline;

public interface ExportListener {

    void onStarted(int id);
    void onFailed(int error, int id);
    void onCompleted(int id);
    void onUpdated(int id);
}
