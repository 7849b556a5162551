/*
 * Checks app start: that the launcher intent resolves to MainActivity and its list shows saved
 * trips or the empty view, that RemoteConfig round-trips values and migrates legacy default
 * preferences only once on Application.onCreate, and that trips are cleared after time in the
 * background without litePlus.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelvilio.tripview.Screens.leaveInBackground;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Asserts that the manifest makes MainActivity the launcher entry, then builds it directly
	 * through its whole start-up lifecycle.
	 */
	private static ActivityController<MainActivity> startLauncher() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void startShowsTheSavedTripsOrTheEmptyState() {
		MainActivity main = startLauncher().get();
		ListView list = main.findViewById(android.R.id.list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(android.R.id.empty).getVisibility());

		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		// A fresh MainActivity is built after the save, and its list is the one read with the trip
		// in it.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		list = again.get().findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Central", ((TextView) row.findViewById(com.pelvilio.tripview.lite.R.id.src_name)).getText().toString());
		assertEquals("Wynyard", ((TextView) row.findViewById(com.pelvilio.tripview.lite.R.id.dst_name)).getText().toString());
	}

	@Test
	public void configValuesAreKeptAndLegacyPreferencesMigratedOnce() {
		RemoteConfig.setString("region", "nsw");
		RemoteConfig.setInt("lastPopup", 3);
		assertEquals("nsw", RemoteConfig.getString("region"));
		assertEquals(3, RemoteConfig.getInt("lastPopup"));
		// Keys that were never set report as absent rather than holding a default.
		assertFalse(RemoteConfig.contains("adWaitTime"));

		TripViewApp app = (TripViewApp) RuntimeEnvironment.getApplication();
		// Deleting config.json makes the next onCreate find no stored config, so it reads the
		// legacy default preferences and copies them under their new names.
		assertTrue(new File(app.getFilesDir(), "config.json").delete());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("tracker_map_type", 1).putFloat("splitRatio", 0.25f).putString("dropboxToken", "token-5150").commit();
		app.onCreate();
		assertEquals(1, RemoteConfig.getInt("trackerMapType"));
		assertEquals(0.25f, RemoteConfig.getFloat("mapSplitRatio"), 0.001f);
		assertEquals("token-5150", RemoteConfig.getString("dropboxToken"));
		// The copied token must not appear in any log message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains("token-5150"));

		// The second onCreate ignores the changed legacy value, so the migration does not repeat.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("tracker_map_type", 0).commit();
		app.onCreate();
		assertEquals(1, RemoteConfig.getInt("trackerMapType"));
	}

	@Test
	public void tripsAreResetAfterAMinuteInTheBackgroundWithoutLitePlus() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		ActivityController<MainActivity> home = startLauncher();
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		// The About screen is left in the background before both screens resume.
		leaveInBackground(about);

		// About finishes when it resumes, while the home screen stays open but lists no trips, and
		// the reset flag reads false by the end.
		about.resume();
		assertTrue(about.get().isFinishing());
		ListView list = home.get().findViewById(android.R.id.list);
		home.resume();
		assertFalse(home.get().isFinishing());
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(AppLifecycle.wasTripsReset());
	}
}
