/*
 * AsyncTask flow: onPreExecute reports the start, and doWork streams the body on a background
 * thread into a sibling .part file. That file is renamed to the target only after a full read. The
 * UI-thread callbacks map doWork's result to listener events: null means success, and anything
 * else is an error message that gets logged.
 */
package com.ixverio.maker.creators.tube.download;

import android.os.AsyncTask;
import android.util.Log;

import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube_framework.util.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one job's file (url, content type, file path) and reports to the job's listener:
 * progress in percent, then finished (the job's title is then marked downloaded), or replaced with
 * -4 when cancelled and -1 when it failed.
 */
class DownloadWorker extends AsyncTask {

    private static final String TAG = DownloadWorker.class.getSimpleName();
    final DownloadJob owner;
    /**
     * Set when a cancel is seen, in the read loop or in onCancelled; onPostExecute maps it to -4
     * instead of -1.
     */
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
        Log.e( TAG , owner.title + ": " + message );
    }

    /**
     * Only the path in params[2] is kept; the url and type are read again from params in doWork.
     */
    private void prepare( String... params  ){
        String url = params[0];
        String type = params[1];

        String filePath = params[2];
        outputFile = new File( filePath );
    }

    protected String doWork( String... params  ) {
        prepare( params );
        // Only the final rename ever writes the target path.
        File partFile = new File( outputFile.getPath() + ".part" );
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL( AppUtils.serverUrl( params[0] ) ).openConnection();
            connection.connect();
            if( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                return "Server returned HTTP " + connection.getResponseCode();
            }
            // Null skips the check; otherwise the header must match exactly, so text/html;
            // charset=utf-8 fails against text/html.
            if( params[1] != null && ! params[1].equals( connection.getContentType() ) ) {
                return "Invalid Content Type";
            }
            // -1 when no length is sent; the body still downloads, but no progress is published.
            int length = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream( partFile );
            byte[] buffer = new byte[4096];
            long total = 0;
            int count;
            try {
                while( ( count = input.read( buffer ) ) != -1 ) {
                    if( isCancelled() ) {
                        cancelRequested = true;
                        return "Cancelled!";
                    }
                    output.write( buffer , 0 , count );
                    total += count;
                    if( length > 0 ) {
                        // total is long, so total * 100 cannot overflow; e.g. 524,288 of 1,048,576
                        // bytes gives 50.
                        publishProgress( (int) ( total * 100 / length ) );
                    }
                }
            } finally {
                // Closed on every exit from the loop, including the cancel return, before the
                // rename.
                output.close();
                input.close();
            }
            // renameTo reports failure by returning false, which becomes a message here.
            return partFile.renameTo( outputFile ) ? null : "Not saved";
        } catch ( Exception e ) {
            return e.toString();
        } finally {
            if( connection != null ) connection.disconnect();
        }
    }

    @Override
    protected Object doInBackground( Object[] params ) {
        // The cast holds because DownloadJob.start passes its String[] as the whole varargs array.
        return doWork( (String[]) params);
    }

    @Override
    protected void onProgressUpdate( Object[] values ) {
        if( owner.listener != null ){
            owner.listener.onProgress( (Integer) values[0] , owner.id );
        }
    }

    @Override
    protected void onPostExecute( Object result ) {
        if( result == null ){
            // This flag is what DownloadJobFactory.isDownloaded reads.
            AppPrefs.setBoolean( owner.title , true );
            if( owner.listener != null ){
                owner.listener.onFinished( owner.id );
            }
        } else {
            publishMessage( (String) result );
            new File( outputFile.getPath() + ".part" ).delete();
            if( owner.listener != null ){
                owner.listener.onReplaced( cancelRequested ? -4 : -1 , owner.id );
            }
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute once cancel() has taken effect, so -4 is
     * reported here.
     */
    @Override
    protected void onCancelled() {
        cancelRequested = true;
        if( owner.listener != null ){
            owner.listener.onReplaced( -4 , owner.id );
        }
    }
}
