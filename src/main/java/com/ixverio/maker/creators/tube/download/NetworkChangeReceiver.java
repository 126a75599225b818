/*
 * Source for NetworkMonitor before Lollipop: the system connectivity-change broadcast is re-sent
 * as the app availability intent, so both paths deliver the same action and extra.
 */
package com.ixverio.maker.creators.tube.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.util.Log;

@SuppressWarnings( "deprecation" )
class NetworkChangeReceiver extends BroadcastReceiver {

    final NetworkMonitor monitor;

    NetworkChangeReceiver( NetworkMonitor monitor  ){
        super();
        this.monitor = monitor;
    }

    @Override
    public void onReceive( @NonNull Context context , @NonNull final Intent intent) {
        Log.e("NetworkChangeReceiver", "onReceive: ");

        // The system sets this extra true only when no connectivity is left; a missing extra
        // counts as false, so available is reported.
        boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if ( noConnection ) {
            context.sendBroadcast( monitor.buildAvailabilityIntent( false ) );
            Log.e( "NetworkChangeReceiver", "no network available");
        } else {
            Log.e( "NetworkChangeReceiver", "network available");
            context.sendBroadcast( monitor.buildAvailabilityIntent( true ) );
        }

    }
}
