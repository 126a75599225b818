/*
 * Flags a video on the feed service off the UI thread and reports the outcome to an optional
 * FlagTaskListener. doInBackground calls flagVideo. onPostExecute then forwards the boolean to the
 * listener on the UI thread.
 */
package com.ixverio.maker.creators.tube.l;

import android.net.Uri;
import android.os.AsyncTask;

import com.ixverio.maker.creators.tube.YouTubeExplorer.HttpRequester;

public class VideoFlagTask extends AsyncTask<String, Void, Boolean> {
    private FlagTaskListener listener;

    public VideoFlagTask(FlagTaskListener listener) {
        this.listener = listener;
    }

    protected Boolean flagVideo(String... params) {
        // params[0] is the media id, encoded into the query; the flag value is fixed at 1.
        String url = "https://api.videoapp.example/feed/getFlagfromNative.php?mediaId=" + Uri.encode(params[0]) + "&flag=1";

        String result = HttpRequester.get(url);

        // Success means only that a response came back (non-null); its content is not inspected.
        return result != null;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return flagVideo(strings);
    }

    /**
     * Skipped silently when the task was built with a null listener.
     */
    protected void notifyResult(Boolean result) {
        if (listener != null) {
            listener.onTaskFinished(result);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }
}
