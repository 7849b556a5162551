/*
 * Keeps app settings behind a Controller built for the Config screen, with reads, writes and
 * deletes going through controller.query using Config_Get, Config_Set and Config_Delete. It also
 * starts a Firebase Remote Config fetch whose testGroup value is copied into that store.
 * initialize must run first, because it assigns both static fields every other method uses. Typed
 * getters fall back to a default when a key is missing or holds another type, so callers can't
 * tell those two cases apart.
 */
package com.pelvilio.tripview;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;

import java.util.Set;

public class RemoteConfig {

    private static Controller controller;

    private static FirebaseRemoteConfig remoteConfig;

    /**
     * develMode is read from the local store through the controller; the fetch started just before
     * only copies testGroup into it.
     */
    public static void initialize(Context context) {
        controller = new Controller(Screen.Config);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettings(configSettings);
        fetchAndActivate();

        if (getBoolean("develMode")) {
            FirebaseInstanceId.getInstance().getInstanceId().a(task ->
                TripUtils.log("Firebase ID %s", ((InstanceIdResult) task.b()).a()));
        }

        // Remove stored ad config keys
        delete("adVideoCap");
        // These deletes run on every initialize, so the keys are cleared at each start.
        delete("adVideo");
        delete("adStatic");
        delete("adLastInterstitialTime");
        delete("adInterstitialCap");
        delete("adWaitTime");
    }

    static void delete(String key) {
        controller.query(ApiCommand.Config_Delete, key);
    }

    /**
     * True for any non-null value whatever its type, so contains can be true while getInt still
     * returns its default.
     */
    static boolean contains(String key) {
        return get(key) != null;
    }

    private static Object get(String key) {
        return controller.query(ApiCommand.Config_Get, key);
    }

    /**
     * Any Number is accepted: a stored int 3 reads as 3.0f, while a String "3" is not parsed and
     * gives 0.
     */
    static float getFloat(String key) {
        Object obj = get(key);
        if (obj != null && obj instanceof Number) {
            return ((Number)obj).floatValue();
        }
        return 0.0f;
    }

    static boolean getBoolean(String key) {
        Object obj = get(key);
        // Only a real Boolean counts; a string such as "true" yields false.
        if (obj != null && obj instanceof Boolean) {
            return (Boolean)obj;
        }
        return false;
    }

    static String getString(String key) {
        return getStringOrDefault(key, null);
    }

    static String getStringOrDefault(String key, String def) {
        Object obj = get(key);
        if (obj != null && obj instanceof String) {
            return (String)obj;
        }
        return def;
    }

    static int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    /**
     * intValue truncates, so a stored 2.9 returns 2.
     */
    static int getIntOrDefault(String key, int def) {
        Object obj = get(key);
        if (obj != null && obj instanceof Number) {
            return ((Number)obj).intValue();
        }
        return def;
    }

    static void setFloat(String key, float value) {
        set(key, value);
    }

    static void setBoolean(String key, boolean value) {
        set(key, value);
    }

    static void setString(String key, String value) {
        set(key, value);
    }

    static void setInt(String key, int value) {
        set(key, value);
    }

    /**
     * The typed setters only fix the boxed type passed here, which the getters later test with
     * instanceof.
     */
    private static void set(String key, Object value) {
        controller.query(ApiCommand.Config_Set, key, value);
    }

    /**
     * An empty prefix lists every fetched key, but only testGroup is copied. A group such as
     * "LitePlusB" turns showLitePlus on; any other or missing group leaves the flag as it was and
     * never clears it.
     */
    static void applyRemoteConfig() {
        Set<String> keys = remoteConfig.getKeysByPrefix("");
        TripUtils.log("Received remote config with %d keys", keys.size());
        applyRemoteValue(keys, "testGroup");
        String testGroup = getString("testGroup");
        if (testGroup != null && testGroup.startsWith("LitePlus")) {
            TripUtils.log("Test group %s", testGroup);
            setBoolean("showLitePlus", true);
        }
    }

    public static void fetchAndActivate() {
        // fetch takes the cache expiration in seconds, here 15 minutes. The callback applies the
        // fetched keys when task.e() holds and logs otherwise.
        long cacheExpiration = 900;
        remoteConfig.fetch(cacheExpiration)
            .a(task -> {
                if (task.e()) {
                    remoteConfig.a();
                    applyRemoteConfig();
                } else {
                    TripUtils.log("Task unsuccessful");
                }
            });
    }

    /**
     * Copies only keys in the fetched set, so a key the fetch didn't return leaves the local value
     * untouched.
     */
    private static void applyRemoteValue(Set<String> keys, String key) {
        if (keys.contains(key)) {
            String value = remoteConfig.getString(key);
            TripUtils.log("Remote config: %s=%s", key, value);
            setString(key, value);
        }
    }
}
