/*
 * doInBackground streams the response into mFile in 8 KB chunks and returns null on success or an
 * error text. onPostExecute turns that into a completion or error call on the listener.
 * onCancelled runs instead of onPostExecute after cancel. mFile is set on the worker thread and
 * read on the main thread.
 */
package com.ixverio.maker.creators.tube.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the video at the given URL to AppUtils.videoDirectory, named after the text after the
 * URL's last '/', reporting progress in percent. A cancelled or failed download leaves no file.
 */
public class VideoDownloadTask extends AsyncTask<String, Integer, String> {

    private final DownloadListener mListener;
    private File mFile;

    public VideoDownloadTask(DownloadListener listener) {
        mListener = listener;
    }

    public void cancelDownload() {
        cancel(true);
    }

    @Override
    protected String doInBackground(String... params) {
        String videoUrl = params[0];
        // A URL with no '/' keeps its whole text as the name, since lastIndexOf gives -1 and
        // substring(0) takes everything.
        mFile = new File(AppUtils.videoDirectory, videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
        HttpURLConnection connection = null;
        try {
            // The request goes to the address AppUtils.serverUrl builds from the given URL.
            connection = (HttpURLConnection) new URL(AppUtils.serverUrl(videoUrl)).openConnection();
            connection.connect();
            // A status other than 200 ends as an error message before any bytes are written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode();
            // getContentLength gives -1 when the server sends no length, and then no progress is
            // published.
            long length = connection.getContentLength();
            mFile.getParentFile().mkdirs();
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(mFile)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Checked once per chunk, so cancel(true) stops the copy within one buffer and
                    // onCancelled removes the partial file.
                    if (isCancelled())
                        return "Cancelled";
                    output.write(buffer, 0, read);
                    total += read;
                    // Example: 4,096,000 of 8,192,000 bytes gives 50. total is a long, so the
                    // product does not overflow on large files.
                    if (length > 0)
                        publishProgress((int) (total * 100 / length));
                }
            }
            return null;
        } catch (Exception e) {
            // Any exception, including I/O errors and a malformed address, becomes the error text
            // passed to the listener.
            return e.toString();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mListener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            mListener.onVideoDownlaodComplete();
        } else {
            mFile.delete();
            mListener.downloadError(error);
        }
    }

    @Override
    protected void onCancelled(String result) {
        // mFile is still null when the task is cancelled before doInBackground has run.
        if (mFile != null)
            mFile.delete();
    }
}
