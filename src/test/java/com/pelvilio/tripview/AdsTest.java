/*
 * Robolectric tests of ad behaviour across the app's screens. They cover banners on the trip
 * summary and the screen it opens, fallback from a provider that has no fill, no ads while
 * offline, the interstitial wait and cap when litePlus is on, and saving a trip for a day by
 * watching a rewarded video. The tests set switches on the ad classes, RemoteConfig values and
 * singletons, and resetStandIns clears that static state after every test so one test's settings
 * never reach the next. The helpers openTrip, banner, saveScreen and header find the screen under
 * test and read from it.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.pelvilio.tripview.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.ads.InMobiBanner;
import com.pelvilio.engine.Engine;
import com.pelvilio.tripview.lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * The RewardManager singleton is cleared by writing null to its static instance field through
	 * reflection.
	 */
	@After
	public void resetStandIns() {
		InMobiBanner.setNoFill(false);
		RewardedVideoAd.setWatched(false);
		InterstitialAdController.clearInstance();
		ReflectionHelpers.setStaticField(RewardManager.class, "instance", null);
	}

	/**
	 * Builds and fully sets up the home screen, clicks its first row through the shadow list and
	 * returns the activity that click started, which the tests treat as the trip summary.
	 */
	private static Activity openTrip() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ListView) home.findViewById(android.R.id.list)).performItemClick(0);
		return next(home);
	}

	/** The banner the screen holds, from the given SDK's view, or null. */
	private static View banner(Activity a, Class<? extends View> sdk) {
		// idle() runs before the search so the check sees the screen after pending work has run.
		idle();
		ViewGroup root = a.findViewById(R.id.root);
		// Only direct children of R.id.root are checked, and only their first child is compared
		// with sdk. The wrapping container is returned, not the SDK view, so visibility is read
		// from the container.
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 && sdk.isInstance(((ViewGroup) v).getChildAt(0)))
				return v;
		}
		return null;
	}

	@Test
	public void bannersOnTheTripListTheBoardAndTheServiceDetail() {
		Engine.Trip trip = TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		// Only adDefault is set here. With it, the summary shows an AdView banner while the screen
		// opened from its first row shows an InMobiBanner.
		RemoteConfig.setString("adDefault", "IB:1");
		Activity summary = openTrip();
		assertEquals(View.VISIBLE, banner(summary, AdView.class).getVisibility());
		((ListView) summary.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// The click on the summary list goes through ListView directly, with position 0, and
		// next(summary) is the screen that click opened.
		assertEquals(View.VISIBLE, banner(next(summary), InMobiBanner.class).getVisibility());
		// Raising trip.level to 1 makes the same summary screen show an InMobiBanner instead of an
		// AdView.
		trip.level = 1;
		assertEquals(View.VISIBLE, banner(openTrip(), InMobiBanner.class).getVisibility());
	}

	@Test
	public void aFailingProviderFallsBackToTheNext() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		// adSummary lists two providers, and setNoFill(true) makes the InMobi banner fail. The
		// summary must then hold the AdView container and no InMobi container at all.
		RemoteConfig.setString("adSummary", "IB:1 AB:0");
		InMobiBanner.setNoFill(true);
		Activity summary = openTrip();
		assertEquals(View.VISIBLE, banner(summary, AdView.class).getVisibility());
		assertNull(banner(summary, InMobiBanner.class));
	}

	@Test
	public void noAdIsTriedWhileTheNetworkIsDown() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null active network makes the device look offline. No AdView container is added, so
		// banner returns null.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(banner(openTrip(), AdView.class));
	}

	@Test
	public void litePlusWaitsForTheInterstitialThenShowsItWithinTheCap() {
		// The flag is set before onCreate runs again, so the app's start-up code sees litePlus on.
		RemoteConfig.setBoolean("litePlus", true);
		((TripViewApp) RuntimeEnvironment.getApplication()).onCreate();
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		// the home screen is up (not yet drawn) while the interstitial still loads
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		ListView list = c.get().findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		// With litePlus on, the click leads to ProgressActivity rather than the summary, and the
		// ad_wait_complete analytics event shows that the wait finished.
		Activity progress = next(c.get());
		assertTrue(progress instanceof ProgressActivity);
		assertTrue(FirebaseAnalytics.getInstance(progress).events.contains("ad_wait_complete"));
		assertTrue(next(progress) instanceof SummaryActivity);
		// Once the summary is open, the interstitial is the latest Dialog; it is dismissed so
		// later checks can tell whether a new one appears.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();

		// back home the next one loads; within the cap it is neither waited for nor shown
		c.pause().resume();
		list.performItemClick(null, 0, 0);
		assertTrue(next(c.get()) instanceof SummaryActivity);
		assertTrue(InterstitialAdController.getInstance().isLoaded());
		// The latest dialog is still the one dismissed above, which shows that no second
		// interstitial was displayed.
		assertSame(ad, ShadowDialog.getLatestDialog());
	}

	/**
	 * Opens SaveTripActivity for the trip through the trip_item_id extra, fully set up, then idles
	 * so the header is filled before the controller is returned for lifecycle calls.
	 */
	private static ActivityController<SaveTripActivity> saveScreen(Engine.Trip trip) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveTripActivity.class)
				.putExtra("trip_item_id", trip.id);
		ActivityController<SaveTripActivity> c = Robolectric.buildActivity(SaveTripActivity.class, intent).setup();
		idle();
		return c;
	}

	private static String header(Activity a) {
		return ((TextView) a.findViewById(R.id.header)).getText().toString();
	}

	@Test
	public void aWatchedVideoSavesTheTripForADay() {
		Engine.Trip trip = TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		ActivityController<SaveTripActivity> c = saveScreen(trip);
		// An unsaved trip shows the offer header; the same text is checked again after a video
		// that was not watched.
		assertTrue(header(c.get()).startsWith("To save this trip for 24 hours"));
		// setWatched(true) makes the next video count as watched; @After puts it back to false.
		RewardedVideoAd.setWatched(true);
		c.get().findViewById(R.id.video).performClick();
		// The pause and resume stand for leaving the screen for the video and coming back; the
		// result is checked only after resume.
		c.pause().resume();
		assertTrue(c.get().isFinishing());
		// 23 * 3600000L is 82,800,000 ms (23 hours). Requiring more than now plus that accepts a
		// 24-hour save while leaving an hour for time that passes during the test.
		assertTrue(trip.savedUntil > System.currentTimeMillis() + 23 * 3600000L);

		c = saveScreen(trip);
		assertTrue(header(c.get()).startsWith("This trip is saved until "));
		// The full button starts a store page intent; only its data string is checked.
		c.get().findViewById(R.id.full).performClick();
		assertEquals("http://market.android.com/details?id=com.pelvilio.tripview",
				shadowOf(c.get()).getNextStartedActivity().getDataString());

		// the Lite reset after a minute in the background keeps it
		leaveInBackground(c);
		c.resume();
		// A freshly built home screen still lists exactly one trip, so the reset did not drop the
		// trip saved by the video.
		assertEquals(1, ((ListView) Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void aVideoNotWatchedSavesNothing() {
		Engine.Trip trip = TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		ActivityController<SaveTripActivity> c = saveScreen(trip);
		// RewardedVideoAd's watched switch is still false here, so the same steps as the test
		// above must save nothing.
		c.get().findViewById(R.id.video).performClick();
		c.pause().resume();
		assertFalse(c.get().isFinishing());
		assertEquals(0, trip.savedUntil);
		assertTrue(header(c.get()).startsWith("To save this trip for 24 hours"));
	}
}
