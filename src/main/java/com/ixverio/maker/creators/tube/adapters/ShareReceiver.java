/*
 * Handles the broadcast sent after a share chooser pick. It reads the chosen component from the
 * extras and asks PackageManager for that app's label. When the package is not found the label
 * falls back to "(unknown)".
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Resolve the label of the component picked in the share chooser
        ComponentName choosenComponent = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
        String pkgName = choosenComponent.getPackageName();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(choosenComponent.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        // ai stays null when the lookup threw NameNotFoundException, which selects the fallback
        // text.
        String appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }
}
