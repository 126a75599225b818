/*
 * Sends a new profile picture URL for a user to the feed service in the background and reports the
 * outcome through an UploadCallback. doInBackground delegates to updateUserDp. There, any non-null
 * response from HttpRequester.get counts as success and a null response as failure.
 */
package com.ixverio.maker.creators.tube.l;

import android.net.Uri;
import android.os.AsyncTask;

import com.ixverio.maker.creators.tube.YouTubeExplorer.HttpRequester;

final class UserDpUpdateTask extends AsyncTask<String, Void, Boolean> {

    private UploadCallback callback;

    UserDpUpdateTask(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return updateUserDp(strings);
    }

    /**
     * params[0] is the image URL and params[1] is the user id, both URI-encoded into the query.
     * The callback is invoked here, inside doInBackground, so it runs on the worker thread rather
     * than the UI thread. The returned value is true in both cases.
     */
    protected Boolean updateUserDp(String... params) {
        final String url = "https://api.videoapp.example/feed/changeuserdp.php?userdpurl=" + Uri.encode(params[0]) +"&userid="+ Uri.encode(params[1]);

        final String result = HttpRequester.get(url);
        if (result != null) {
            callback.onUploadComplete();
        } else {
            callback.onError("failed to upload image");
        }

        return true;
    }
}
