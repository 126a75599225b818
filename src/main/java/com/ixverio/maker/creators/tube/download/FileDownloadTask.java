/*
 * AsyncTask that fetches one URL into the file at params[1] or, after setInMemory(true), into a
 * string. It then calls onSuccess or onFailure on a DownloadListener on the UI thread. The setters
 * must run before execute, because download reads requiredContentType and inMemory on the
 * background thread.
 */
package com.ixverio.maker.creators.tube.download;

import android.os.AsyncTask;

import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class FileDownloadTask extends AsyncTask {

    private static final String TAG = FileDownloadTask.class.getSimpleName();
    private DownloadListener listener;
    /**
     * Null disables the content type check.
     */
    private String requiredContentType = null;
    private boolean inMemory = false;
    /**
     * Filled only in memory mode, after the whole stream is read; stays null otherwise.
     */
    private String responseBody = null;

    public FileDownloadTask( ){
        super();
    }

    @Override
    protected void onPreExecute() {
    }

    protected String download( String... params  ) {
        byte[] buffer = new byte[4096];
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            String pageURL = params[0];
            URL url = new URL(AppUtils.serverUrl(pageURL));
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            String type = connection.getContentType();
            // The type is checked before the status code and must match exactly.
            if ( requiredContentType != null ) {
                if ( ! type.equals( requiredContentType ) ) return "Invalid Content Type";
            }

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }

            long total = 0;
            int fileLength = connection.getContentLength();

            // Input Stream
            input = connection.getInputStream();
            if( inMemory ){
                output = new ByteArrayOutputStream();
            } else {
                // params[1] is read only for file output, so in-memory callers may pass just the
                // URL.
                String pageFilePath = params[1];
                File pageFile = new File( pageFilePath );
                // Parent folders are created first, and append false truncates any existing file.
                pageFile.getParentFile().mkdirs();
                output = new FileOutputStream(pageFile, false );

            }
            int bufferLength;
            while ((bufferLength = input.read(buffer)) != -1) {

                // Checked once per 4096-byte chunk; the file is written in place, so an
                // interrupted read leaves a partial file at the target path.
                if (isCancelled()) {
                    input.close();
                    return "Cancelled!";
                }

                total += bufferLength;
                output.write(buffer, 0, bufferLength);

            }

            if( inMemory ){
                // ByteArrayOutputStream.toString decodes with the platform default charset.
                responseBody = output.toString();
            }

        } catch (Exception e) {
            return e.toString();
        } finally {
            // Close failures are ignored and cannot change the result already returned.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // Reached only after a full read with no cancel or exception.
        return null;
    }

    public void setListener( DownloadListener listener ){
        this.listener = listener;
    }

    public void setContentType(String contentType) {
        this.requiredContentType = contentType;
    }

    public void setInMemory(boolean inMemory) {
        this.inMemory = inMemory;
    }

    /**
     * Every error message becomes onFailure without details; with no listener, the result is
     * dropped.
     */
    protected void notifyResult( String result ){
        if( result == null ){
            if( listener != null ){
                listener.onSuccess( responseBody );
            }
        } else {
            if( listener != null ){
                listener.onFailure();
            }
        }
    }

    @Override
    protected Object doInBackground( Object[] params  ) {
        // Copying into a String[] works even when execute received plain Object arguments, unlike
        // a direct cast.
        return download( Arrays.copyOf( params, params.length, String[].class ) );
    }

    @Override
    protected void onPostExecute( Object result ) {
        notifyResult( (String)result );
    }

}
