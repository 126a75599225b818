/*
 * Process-wide singleton that exposes network availability through one app broadcast action.
 * register subscribes the caller's receiver to that action and starts one system source chosen by
 * API level. unregister must follow with the same context and receiver, because it stops that
 * source using the manager and callback that register stored.
 */
package com.ixverio.maker.creators.tube.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.NonNull;

public class NetworkMonitor {


    private BroadcastReceiver receiver = new NetworkChangeReceiver( this );
    private static NetworkMonitor instance;
    private ConnectivityManager connectivityManager;
    /**
     * Holds only the latest callback, so register and unregister have to be paired one at a time.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    final static String ACTION_NETWORK_AVAILABLE = "com.foo.NETWORK_AVAILABILITY_ACTION";

    @NonNull
    final Intent buildAvailabilityIntent( boolean available ){
        Intent intent = new Intent( ACTION_NETWORK_AVAILABLE );
        // The extra is inverted, with true meaning no connectivity, matching the system extra that
        // NetworkChangeReceiver reads.
        intent.putExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY , !available);
        return intent;
    }

    public static NetworkMonitor getInstance(){
        if( instance == null ){
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public void register( Context context , BroadcastReceiver innerReceiver ){
        IntentFilter appFilter = new IntentFilter( ACTION_NETWORK_AVAILABLE );
        // Registered before the system source starts, so the first relayed broadcast can already
        // reach it.
        context.registerReceiver( innerReceiver , appFilter );

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ){
            IntentFilter systemFilter = new IntentFilter( "android.net.conn.CONNECTIVITY_CHANGE" );
            context.registerReceiver( receiver , systemFilter );
        } else {
            connectivityManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            networkCallback = new NetworkAvailabilityCallback( this , context );
            // The system also calls onAvailable for networks already connected when this
            // registers, which gives an initial state.
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }

    }

    public void unregister( Context context , BroadcastReceiver innerReceiver ){
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ){
            context.unregisterReceiver( receiver );
        } else {
            connectivityManager.unregisterNetworkCallback( networkCallback );
        }
        context.unregisterReceiver( innerReceiver );
    }

}
