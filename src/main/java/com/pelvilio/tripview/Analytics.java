/*
 * Logs a screen_view event to Firebase Analytics for the given activity, with the screen number
 * stored under "screen".
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
	public static void trackScreen(Activity activity, int screen) {
		Bundle params = new Bundle();
		params.putInt("screen", screen);
		FirebaseAnalytics.getInstance(activity).logEvent("screen_view", params);
	}
}
