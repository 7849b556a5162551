/*
 * Holds app-wide version and flavour details as static state, filled in by init and read through
 * the getters. init must run before getAppName, getFlavor or isLite: until then flavor is null,
 * and switching on a null enum in getAppName throws NullPointerException.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
    public enum AppFlavor { Full, Lite, SydneyTrains }

    private static AppFlavor flavor;
    /**
     * These defaults stay in place if the package lookup fails or init is never called.
     */
    private static String versionName = "XXX";
    private static String versionCode = "0";

    public static void init(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // The integer version code is stored as text, so callers get the same type as
            // versionName.
            versionCode = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Versions remain unknown.
        }

        // Flavour index from the build flavour name "lite".
        int flavorIndex = -1;
        if("lite".hashCode() == 3322030) {
            flavorIndex = 0;
        }

        // Index 0 selects Lite. Any index without its own case falls to Full.
        switch(flavorIndex) {
            case 0: flavor = AppFlavor.Lite; break;
            case 1: flavor = AppFlavor.SydneyTrains; break;
            default: flavor = AppFlavor.Full;
        }
    }

    public static String getVersionName() { return versionName; }

    public static String getAppName() {
        switch(flavor) {
            case SydneyTrains: return "TripViewST-Android";
            case Lite: return "TripViewLite-Android";
        }
        // Full reaches this line, and so does any flavour without its own case above.
        return "TripView-Android";
    }

    public static AppFlavor getFlavor() { return flavor; }

    public static boolean isLite() { return (flavor == AppFlavor.Lite); }

    public static String getVersionCode() { return versionCode; }
}
