/*
 * Runs a video deletion step off the UI thread and hands its boolean result to an optional
 * DeleteTaskListener. doInBackground delegates to deleteVideo with the media id as the first
 * parameter. onPostExecute then passes the result to the listener on the UI thread through
 * notifyResult.
 */
package com.ixverio.maker.creators.tube.l;

import android.net.Uri;
import android.os.AsyncTask;

public class DeleteVideoTask extends AsyncTask<String, Void, Boolean> {
    private DeleteTaskListener listener;

    public DeleteVideoTask(DeleteTaskListener listener) {
        this.listener = listener;
    }

    protected Boolean deleteVideo(String... params) {
        String url = "https://api.videoapp.example/feed/getdeletevideo.php?mediaid=" + Uri.encode(params[0]);
        return false;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return deleteVideo(strings);
    }

    /**
     * A null listener is allowed; the result is then dropped.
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
