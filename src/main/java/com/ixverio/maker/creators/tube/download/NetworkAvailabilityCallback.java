/*
 * Source for NetworkMonitor on Lollipop and later: system network callbacks become the app
 * availability broadcast from buildAvailabilityIntent, so receivers see the same intent as on
 * older devices.
 */
package com.ixverio.maker.creators.tube.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.util.Log;

@TargetApi( Build.VERSION_CODES.LOLLIPOP )
class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {

    final NetworkMonitor monitor;
    final Context context;

    NetworkAvailabilityCallback( NetworkMonitor monitor , Context context ) {
        super();
        this.monitor = monitor;
        this.context = context;
    }

    @Override
    public void onAvailable(Network network) {
        context.sendBroadcast( monitor.buildAvailabilityIntent( true ) );
        Log.e( "NetworkChangeReceiver", " network available");
    }

    @Override
    public void onLost(Network network) {
        Log.e("NetworkChangeReceiver", "network not available");
        // Each callback concerns one Network, so false is sent when that network is lost even if
        // another is still up.
        context.sendBroadcast( monitor.buildAvailabilityIntent( false ) );
    }
}
