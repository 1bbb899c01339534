/*
 * Small agent helpers: a manifest permission check, a Wi-Fi check, one shared record time and a
 * throwable's stack trace as text.
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentState;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtils {
    private static long timestamp;

    // Granted when the manifest declares it (install-time permissions)
    public static boolean hasPermission(Context ctx, String permission) {
        return ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWifi() {
        // Goes through AgentState.appContext, so that must be set before the first call; with no
        // active network the info is null and the answer is false.
        NetworkInfo info = ((ConnectivityManager) AgentState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // The time of the records made next; null: now
    public static void setTimestamp(Long time) {
        // Until the first call timestamp stays 0, and getTimestamp returns the stored value, not
        // the current time.
        timestamp = time == null ? System.currentTimeMillis() : time;
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace also writes the "Caused by" chain, so the text holds every cause.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
