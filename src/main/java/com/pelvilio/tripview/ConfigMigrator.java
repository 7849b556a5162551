/*
 * Copies settings from the default SharedPreferences into a new config.json in the app's files
 * directory, and does nothing when that file already exists. Each key is copied by a typed helper,
 * sometimes under a new name, and only when present. Each helper catches and logs its own failure,
 * so one bad key doesn't stop the rest. The collected object is written with four-space
 * indentation, and JSON and I/O failures are logged rather than thrown to the caller.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMigrator {

    /**
     * Can run on every start: once config.json exists it returns before reading any preferences.
     */
    public static void migrateLegacyConfig(Context context) {
        File filesDir = new File(context.getFilesDir().getAbsolutePath());
        File configFile = new File(filesDir, "config.json");

        // Bail if config file already exists (no need to migrate)
        if (configFile.isFile()) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            JSONObject config = new JSONObject();

            // Each call maps a legacy preference key to its JSON key, e.g. svinfo_mode becomes
            // svinfoMode and splitRatio becomes mapSplitRatio; keys missing from preferences are
            // left out of the JSON entirely.
            migrateString(prefs, config, "region", "region");
            migrateBool(prefs, config, "develMode", "develMode");
            migrateBool(prefs, config, "showDevSettings", "showDevSettings");
            migrateInt(prefs, config, "svinfo_mode", "svinfoMode");
            migrateInt(prefs, config, "build_seg_id", "buildSegId");
            migrateString(prefs, config, "version", "version");
            migrateInt(prefs, config, "alarm_mode", "alarmMode");
            migrateInt(prefs, config, "alarm_arrtime", "alarmArrTime");
            migrateInt(prefs, config, "alarm_deptime", "alarmDepTime");
            migrateInt(prefs, config, "alarm_distance", "alarmDistance");
            migrateInt(prefs, config, "last_popup", "lastPopup");
            migrateBool(prefs, config, "realtime_data", "realtimeData");
            migrateInt(prefs, config, "tracker_map_type", "trackerMapType");
            migrateBool(prefs, config, "autoroute", "autoRoute");
            migrateString(prefs, config, "dropboxToken", "dropboxToken");
            migrateBool(prefs, config, "runNumbers", "runNumbers");
            migrateFloat(prefs, config, "splitRatio", "mapSplitRatio");
            migrateString(prefs, config, "adDefault", "adDefault");
            migrateString(prefs, config, "adSummary", "adSummary");
            migrateInt(prefs, config, "newStaffAlerts", "newStaffAlerts");

            // Needs its own helper because the value is converted through
            // SettingsActivity.parseUpdatePolicy rather than copied.
            migrateAutoUpdatePolicy(prefs, config);

            try (FileOutputStream output = new FileOutputStream(configFile)) {
                // try-with-resources closes the stream even when write throws, and that
                // IOException then reaches the outer catch.
                output.write(config.toString(4).getBytes());
                TripUtils.log("Migrated config");
            }
        } catch (JSONException e) {
            // Only toString(4) can throw JSONException at this level, since every helper catches
            // its own.
            TripUtils.log("Error upgrading config: %s", e.getMessage());
        } catch (IOException e) {
            TripUtils.log("Error upgrading config: %s", e.getMessage());
        }
    }

    /**
     * Stores nothing when the preference is absent; an exception from the lookup or the parse is
     * logged and the key is skipped.
     */
    private static void migrateAutoUpdatePolicy(SharedPreferences prefs, JSONObject config) {
        try {
            String value = prefs.getString("autoUpdatePolicy", null);
            if (value != null) {
                config.put("autoUpdatePolicy", SettingsActivity.parseUpdatePolicy(value));
            }
        } catch (Exception e) {
            TripUtils.log("migrateAutoUpdatePolicy: %s", e.getMessage());
        }
    }

    /**
     * The typed getter throws ClassCastException when the stored value has another type, e.g. a
     * boolean saved as a string; the catch logs it and only that key is dropped. The false default
     * is never used because contains was checked first.
     */
    private static void migrateBool(SharedPreferences prefs, JSONObject config, String legacyKey, String key) {
        try {
            if (prefs.contains(legacyKey)) {
                config.put(key, prefs.getBoolean(legacyKey, false));
            }
        } catch(Exception e) {
            TripUtils.log("migrateBool %s: %s", legacyKey, e.getMessage());
        }
    }

    private static void migrateString(SharedPreferences prefs, JSONObject config, String legacyKey, String key) {
        try {
            if (prefs.contains(legacyKey)) {
                config.put(key, prefs.getString(legacyKey, null));
            }
        } catch(Exception e) {
            TripUtils.log("migrateString %s: %s", legacyKey, e.getMessage());
        }
    }

    /**
     * A value stored as a long or float fails the int cast and is logged, not converted.
     */
    private static void migrateInt(SharedPreferences prefs, JSONObject config, String legacyKey, String key) {
        try {
            if (prefs.contains(legacyKey)) {
                config.put(key, prefs.getInt(legacyKey, 0));
            }
        } catch(Exception e) {
            TripUtils.log("migrateInt %s: %s", legacyKey, e.getMessage());
        }
    }

    /**
     * The 0 default is widened to float and unused after contains; JSONObject.put rejects a NaN or
     * infinite value with JSONException, which the catch logs.
     */
    private static void migrateFloat(SharedPreferences prefs, JSONObject config, String legacyKey, String key) {
        try {
            if (prefs.contains(legacyKey)) {
                config.put(key, prefs.getFloat(legacyKey, 0));
            }
        } catch(Exception e) {
            TripUtils.log("migrateFloat %s: %s", legacyKey, e.getMessage());
        }
    }
}
