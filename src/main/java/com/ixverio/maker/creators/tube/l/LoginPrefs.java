/*
 * Stores and reads the user id and the login flag as Activity-scoped SharedPreferences. Because
 * Activity.getPreferences keys the file by the activity's class, values saved from one activity
 * are not seen by getPreferences in a different activity. Writes use apply, so they are committed
 * asynchronously.
 */
package com.ixverio.maker.creators.tube.l;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {

    private static final String logTag = LoginPrefs.class.getSimpleName();

    public static void saveUserId(Activity activity, String id) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key_user_id", id);
        // apply updates the in-memory preferences at once and writes to disk later; use commit if
        // a synchronous write is required.
        editor.apply();

    }

    public static void saveLoginState(Activity activity, boolean loginState) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_login_state", loginState);
        editor.apply();
    }

    public static boolean isLoggedIn(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // Returns false when no login state has been saved yet.
        return preferences.getBoolean("key_login_state", false);
    }



    public static String getUserId(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        String id = preferences.getString("key_user_id", "");
        // A missing key and a stored empty string both yield null, so callers only need to check
        // for null.
        return id.equals("") ? null : id;
    }

}
