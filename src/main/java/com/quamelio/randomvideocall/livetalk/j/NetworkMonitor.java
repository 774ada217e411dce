/*
 * Answers whether the device has a connected network, using the system connectivity service, and
 * on construction registers a receiver for connectivity-change broadcasts on the application.
 */
package com.quamelio.randomvideocall.livetalk.j;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class NetworkMonitor {
    /**
     * A copy-on-write set, so the receiver can iterate while other threads add or remove entries
     * without a ConcurrentModificationException.
     */
    public Set<Object> listeners = new CopyOnWriteArraySet();

    private final ConnectivityManager connectivityManager;


    public NetworkMonitor(Application val) {
        connectivityManager = (ConnectivityManager)val.getSystemService(Context.CONNECTIVITY_SERVICE);
        val.registerReceiver(new ConnectivityReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

    public final boolean isNetworkAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; otherwise the active network's connected flag
        // decides.
        return networkInfo != null && networkInfo.isConnected();
	}

    final class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {}


        @Override
        public final void onReceive(Context context, Intent intent) {
            isNetworkAvailable();
            // Listeners are iterated but not notified
            for (Object object : listeners) {}
		}
	}
}
