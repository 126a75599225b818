/*
 * Converts byte counts to a percent for the worker's job listener, e.g. 250 of 1000 bytes gives
 * 0.25 and so 25; errors are only printed.
 */
package com.ixverio.maker.creators.tube.download;

class ProgressCallback {

    final DownloadWorker worker;

    ProgressCallback( DownloadWorker worker ){
        this.worker = worker;
    }

    public void onError( int what , Exception e ){
        e.printStackTrace();
    }

    public void onProgressChanged( int id , long current , long total ){
        if( worker.owner.listener != null ){
            float fraction = (float) current / ( total );
            worker.owner.listener.onProgress( (int) ( fraction * 100 ) , worker.owner.id );
        }
    }

}
