package com.ixverio.maker.creators.tube.download;

import android.os.AsyncTask;

import java.io.File;

class DownloadWorker extends AsyncTask {

    final DownloadJob owner;
    private boolean cancelRequested = false;
    private File outputFile;

    DownloadWorker( DownloadJob owner ){
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        if( owner.listener != null ){
            owner.listener.onStarted( owner.id );
        }
    }

    private void publishMessage( String message ){

    }

    private void prepare( String... params  ){
        String url = params[0];
        String type = params[1];

        String filePath = params[2];
        outputFile = new File( filePath );
    }

    protected String doWork( String... params  ) {
        prepare( params );
        return null;
    }

    @Override
    protected Object doInBackground( Object[] params ) {
        return doWork( (String[]) params);
    }
}
