/*
 * Reads the package's declared activities from PackageManager and fills a static map from each
 * short class name to its full name. Each call replaces the map, so a failed lookup leaves it
 * empty.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Maps the short class names of the package's activities to their fully qualified names.
 */
public class ActivityNameRegistry {

    private static HashMap<String, String> activityNames;

    public static void loadActivityNames(Context context) {
        activityNames = new HashMap<>();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            for (ActivityInfo ai : pi.activities) {
                int i = ai.name.lastIndexOf('.');
                // For example, a.b.Main gives Main, and a name with no dot is kept whole.
                String name = (i < 0) ? ai.name : ai.name.substring(i + 1);
                // Two activities with the same short name keep only the later one.
                activityNames.put(name, ai.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            TripUtils.log("Failed to get the list of activities");
        }
    }
}
