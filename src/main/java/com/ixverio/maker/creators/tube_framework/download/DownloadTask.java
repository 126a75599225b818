/*
 * Fetches one zip archive on a background thread and unpacks it into the target directory on the
 * main thread, reporting back to the owning AssetDownloader. The caller passes the URL and the
 * directory as the two execute arguments. doInBackground streams the body to a file and returns
 * null on success or an error text; onPostExecute then unzips, sets the owner's flag key in
 * AppPrefs and updates the owner's state and listener. A cancel ends the loop early, and
 * onCancelled deletes the partial file; failure callbacks carry -2 for a failed download, -1 for a
 * failed unzip and -4 for a cancel, each with the owner's resource id.
 */
package com.ixverio.maker.creators.tube_framework.download;

import android.os.AsyncTask;

import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube_framework.model.DownloadState;
import com.ixverio.maker.creators.tube_framework.util.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a zipped asset into a directory and unzips it when the download has finished.
 */
class DownloadTask extends AsyncTask<String, Integer, String> {
    /**
     * Shared with the downloader: the task writes the owner's state and reads its listener, flag
     * key and resource id.
     */
    final AssetDownloader owner;
    /**
     * Set during the background download and read later by handleResult and onCancelled on the
     * main thread.
     */
    private File outputFile;
    private String destinationDir;

    DownloadTask(AssetDownloader d) {
        owner = d;
    }

    /**
     * Expects sUrl[0] to be the relative URL and sUrl[1] the target directory. Returns null only
     * when the whole body was written; any thrown exception, including one from a missing content
     * type, comes back as its toString text.
     */
    private String doDownload(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            String url = sUrl[0];
            destinationDir = sUrl[1];

            // open new connection
            URL contentUrl = new URL(AppUtils.serverUrl(url));
            connection = (HttpURLConnection) contentUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();

            // Both checks return a message instead of throwing, and handleResult turns any message
            // into failure code -2.
            if(!connection.getContentType().equals("application/zip")) {
                return "Invalid Content Type";
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // Holds -1 when the server sends no length, which turns off the progress reports
            // below.
            int fileLength = connection.getContentLength(); // get file length.
            // The saved file takes the text after the last slash, so "assets/Haunted.zip" is
            // stored as "Haunted.zip". A URL with no slash keeps its whole text, because
            // lastIndexOf returns -1.
            String fileName=url.substring(url.lastIndexOf("/")+1,url.length());

            input = connection.getInputStream(); // prepare to save
            outputFile = new File(destinationDir + File.separator + fileName);

            // Passing false truncates any older file with the same name.
            output = new FileOutputStream(outputFile, false);

            byte data[] = new byte[4096];
            long total = 0;
            int count;

            // download started
            owner.state = DownloadState.VZOnDemandDownloadDidStart;
            // This listener call runs on the worker thread, unlike the other listener calls.
            if(null != owner.listener) owner.listener.onDownloadStarted();

            while ((count = input.read(data)) != -1) {
                // Checked once per 4096-byte chunk, so a cancel stops the download within one
                // read; onCancelled then removes the partial file.
                if (isCancelled()) {
                    input.close();
                    return "Cancelled!";
                }
                total += count;

                // publishing the progress....
                if (fileLength > 0) {// only if total length is known
                    // Computed in long so total*100 cannot overflow. With 8192 bytes expected, the
                    // first full chunk reports 4096*100/8192 = 50.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }

        } catch (Exception e) {
            return e.toString();
        } finally {
            // cleanup
            try {
                // Runs on every exit path, including the early returns. Close errors are ignored
                // so that the connection is still released.
                if (null != output) output.close();
                if (null != input) input.close();
            } catch (IOException ignored) {
            }

            if (null != connection) connection.disconnect();
        }
        return null;
    }

    /**
     * Handles the doDownload result on the main thread. The flag is set only after unzip returns,
     * so an archive that fails to extract leaves the asset reported as not downloaded.
     */
    private void handleResult(String result) {
        super.onPostExecute(result);

        try {
            if (result == null) {
                ZipExtractor ze = new ZipExtractor();
                File destinationDirectory = new File(destinationDir);

                ze.unzip(outputFile.getPath() , destinationDirectory.getAbsolutePath());

                AppPrefs.setBoolean(owner.fileName, true);

                owner.state = DownloadState.VZOnDemandDownloadComplete;

                if(null != owner.listener)
                    owner.listener.onDownloadComplete();
            }else {
                owner.state = DownloadState.VZOnDemandDownloadFailed;
                if(null != owner.listener)
                    owner.listener.onDownloadFailed(-2, owner.resourceId);
                return;
            }
        } catch (IOException e) {
            owner.state = DownloadState.VZOnDemandDownloadFailed;
            if(null != owner.listener)
                owner.listener.onDownloadFailed(-1, owner.resourceId);
        }
    }

    private void handleProgress(Integer[] progress) {
        super.onProgressUpdate(progress);
        // A progress update queued before a cancel is dropped here instead of reaching the
        // listener.
        if(null != owner.listener && !isCancelled())
            owner.listener.onDownloadProgress(progress[0]);
    }

    @Override
    protected String doInBackground(String... sUrl) {
        return doDownload(sUrl);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Removes the partly written archive; outputFile is still null when the cancel came before
        // the file was created.
        if(outputFile != null)
            outputFile.delete();
        owner.state = DownloadState.VZOnDemandDownloadCancelled;
        if (null != owner.listener)
            owner.listener.onDownloadFailed(-4, owner.resourceId);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer[] progress) {
        handleProgress(progress);
    }
}
