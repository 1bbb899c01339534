/*
 * Registers a broadcast receiver on the application context that logs, at debug level, whether the
 * device is connected and whether it is on Wi-Fi, each time connectivity changes.
 */
package com.testin.agent.apm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.testin.agent.util.CommonUtils;
import com.testin.agent.util.Logger;
import com.testin.agent.util.NetworkUtils;

// Logs each change of the device's network
public class NetworkMonitor {
    public static void start(Context ctx) {
        // Each call adds another receiver and none is unregistered here, so two calls log every
        // change twice.
        ctx.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Logger.debug("Network changed, connected: " + NetworkUtils.isConnected(context) + ", wifi: " + CommonUtils.isWifi());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
