/*
 * Static platform helpers: network checks through a ConnectivityManager stored once by
 * initConnectivity, the default time zone ID, alert dialogs and random UUID strings.
 */
package com.pelvilio.tv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvilio.tripview.TripUtils;

import java.util.TimeZone;
import java.util.UUID;

public class Util {
    private static ConnectivityManager connectivityManager;

    /**
     * This must run before isNetworkUp or isWifiUp, because both call methods on the stored
     * manager.
     */
    public static void initConnectivity(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static String getDefaultTZ() {
        return TimeZone.getDefault().getID();
    }

    public static boolean isNetworkUp() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiUp() {
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static void logAlert(String title, String message) {
        // An empty title is replaced by a fixed default, and the title must not be null because
        // length() is called on it.
        if (title.length() == 0) title = "TripView";
        TripUtils.showDialog(null, title, message);
    }

    public static String makeUUID()
    {
        return UUID.randomUUID().toString();
    }
}
