/*
 * Turns activity resume and pause calls into app-level resume and pause events. A pause only
 * counts if no activity resumes within one second: each activity pause posts a delayed check on a
 * shared Handler, and each resume cancels it. The first resume after a counted pause refreshes
 * 24-hour mode and config, restarts the controller and may reset trips, setting a flag callers can
 * read and clear. init must run first, since it creates the Handler, set and controller.
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Main;
import com.pelvilio.tv.Screen;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AppLifecycle {
    /**
     * Weak keys let activities that have been garbage-collected drop out of the set without being
     * removed.
     */
    private static Set<Activity> activities;
    private static Activity foregroundActivity;
    private static Handler handler;
    private static Controller controller;
    /**
     * Zero means the app counts as resumed; otherwise it holds the wall-clock time the pause was
     * counted.
     */
    private static long lastPausedAtMillis;
    private static boolean tripsReset;

    static void init(Context context) {
        controller = new Controller(Screen.App);
        controller.start();
        lastPausedAtMillis = 0;
        activities = Collections.newSetFromMap(new WeakHashMap<>());
        handler = new Handler();

        Main.set24HourModeFromContext(context);
    }

    static void onActivityResumed(Activity activity) {
        // Cancelling the pending pause check means switching between two activities within a
        // second never counts as an app pause.
        handler.removeCallbacksAndMessages(null);
        activities.remove(activity);
        foregroundActivity = activity;
        if (!isResumed()) {
            // For example, a pause counted at 1,000,000 ms and a resume at 1,090,000 ms gives
            // 90,000 ms.
            long millisPaused = System.currentTimeMillis() - lastPausedAtMillis;
            lastPausedAtMillis = 0;
            Main.set24HourModeFromContext(activity);
            onAppResumed(millisPaused);
        }
    }

    static boolean isResumed() {
        return lastPausedAtMillis == 0;
    }

    static void onAppPaused() {
        TripUtils.log("App paused");
        controller.stop();
    }

    static void onActivityPaused(Activity activity) {
        activities.add(activity);
        foregroundActivity = null;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            // The isResumed check stops a second delayed check from overwriting an earlier pause
            // time.
            if (isResumed() && foregroundActivity == null) {
                lastPausedAtMillis = System.currentTimeMillis();
                onAppPaused();
            }
        }, 1000);
    }

    static boolean wasTripsReset() {
        return tripsReset;
    }

    static void onAppResumed(long millisPaused) {
        TripUtils.log("App resumed");
        RemoteConfig.fetchAndActivate();
        controller.start();
        // Resets only after more than 60,000 ms paused, so exactly one minute does not reset, and
        // only when the controller reports that trips can't be saved.
        if (millisPaused > 60000 && !controller.queryBoolean(ApiCommand.App_CanSaveTrips)) {
            controller.query(ApiCommand.App_Reset);
            tripsReset = true;
        }
    }

    static void setTripsReset(boolean reset) {
        tripsReset = reset;
    }

    public static Activity getForegroundActivity() {
        return foregroundActivity;
    }

}
