package com.ixverio.maker.creators.tube_framework;

import android.util.Log;

/**
 * Log lines tagged with the caller's class name.
 */
public class DebugLog {

    public static void log(Object src, String message) {
        Log.d(src.getClass().getSimpleName(), message);
    }

    public static void logDetail(Object src, String message) {
        Log.v(src.getClass().getSimpleName(), message);
    }
}
