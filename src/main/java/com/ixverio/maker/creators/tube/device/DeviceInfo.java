/*
 * Builds a short text report of the device maker and model, the Android release and API level, and
 * this app's version name, with one entry per line.
 */
package com.ixverio.maker.creators.tube.device;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceInfo {

    /** Device, Android version and app version, one per line, for the feedback mail. */
    public static String getDeviceDetails(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this app's own package, the report is still
            // built, with "unknown" as the version.
            version = "unknown";
        }
        return "\nDevice : " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid : " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp version : " + version;
    }
}
