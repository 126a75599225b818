/*
 * Keeps process-wide static settings: a private SharedPreferences file, the files directory and
 * the package name, all captured by the instance method init, plus an in-memory enabled flag. The
 * boolean and files-directory accessors throw TubeException(2) until init has run on some
 * instance. buildPath and idOf only read a MediaAsset.
 */
package com.ixverio.maker.creators.tube_framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.error.TubeException;

public class AppPrefs {
    private static SharedPreferences prefs = null;
    private static String filesDir = null;
    private static String packageName = null;
    private static boolean enabled = false;

    public void init(Context context) {
        filesDir = context.getFilesDir().getAbsolutePath();

        packageName = context.getPackageName();

        prefs = context.getSharedPreferences("vizmato_prefs",
                Context.MODE_PRIVATE);
    }

    public static void setBoolean(String key, boolean value) {
        if(prefs == null) {
            throw new TubeException(2);
        }

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, value);
        // apply writes to disk in the background, but getBoolean sees the new value at once.
        prefsEditor.apply();

    }

    public static void setEnabled(boolean param) {
        enabled = param;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean getBoolean(String key) {
        if(prefs == null) {
            throw new TubeException(2);
        }
        return prefs.getBoolean(key, false);
    }

    public static String getFilesDir() {
        if(filesDir == null) {
            throw new TubeException(2);
        }
        return filesDir;
    }

    public static String buildPath(String prefix, MediaAsset asset) {
        // No separator is added, so prefix must end with one when a path is meant.
        return prefix + asset.getFileName();
    }

    public static int idOf(MediaAsset asset) {
        return asset.getResourceId();
    }
}
