/*
 * Updates the user's display name and thumbnail link on the feed service from a background thread.
 * A non-null HTTP response is treated as success.
 */
package com.ixverio.maker.creators.tube.l;

import android.net.Uri;
import android.os.AsyncTask;

import com.ixverio.maker.creators.tube.YouTubeExplorer.HttpRequester;

import java.util.Locale;

public class UserNameUpdateTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... strings) {
        return updateUserName(strings);
    }

    protected Boolean updateUserName(String... params) {

        // Parameter order is name, thumbnail link, logged-in user, matched to %1$s..%3$s.
        // Locale.US keeps the formatting independent of the device locale. Each value is
        // URI-encoded first.
        String url = String.format(Locale.US, "https://api.videoapp.example/feed/updateUserDpName.php?name=%1$s&thumbLink=%2$s&_loggedInUser=%3$s", Uri.encode(params[0]), Uri.encode(params[1]), Uri.encode(params[2]));
        String result = HttpRequester.get(url);
         return result != null;
    }
}
