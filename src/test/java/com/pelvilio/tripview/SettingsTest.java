/*
 * Robolectric tests drive the settings, developer tools, about, support and sync screens the way a
 * user reaches them: each test starts on the home screen, clicks an options-menu item and builds
 * the next activity from the intent the home screen started. Settings go in and come out through
 * RemoteConfig, so a test can seed a value before a screen opens and check what the screen wrote
 * after it pauses. Saved trips live in Engine.rows, which TestTrips fills and the home list shows.
 * The sync tests move the app's config and trips files between two folders and rerun the
 * application's onCreate, so one JVM plays two installs that share a sync folder.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelvilio.tripview.Screens.leaveInBackground;
import static com.pelvilio.tripview.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelvilio.engine.Engine;
import com.pelvilio.host.Servers;
import com.pelvilio.tripview.lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Resets static state a test can leave behind: the testGroup value that offerLitePlus sets,
	 * the Dropbox result the sync tests plant, and the interstitial ad controller's instance.
	 * Without this, a later test in the same JVM would see them.
	 */
	@After
	public void tearDown() {
		FirebaseRemoteConfig.getInstance().put("testGroup", null);
		AuthActivity.result = null;
		InterstitialAdController.clearInstance();
	}

	/**
	 * Builds a fresh home activity through its full create-start-resume cycle. Counts read from
	 * its list therefore reflect Engine.rows at the moment of the call.
	 */
	private static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the activity that the last action of the given one asked for. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the oldest intent the activity started. Callers must
		// therefore consume started screens in order, and the class check fails at once if
		// something else was opened first.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The new activity is built with the very intent that was started, so extras such as a
		// route or a url reach its onCreate.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static <T extends Activity> ActivityController<T> fromMenu(int item, Class<T> cls) {
		MainActivity main = home();
		// clickMenuItem reports whether the click was handled, so a missing or unhandled item
		// fails here rather than at a missing intent.
		assertTrue(shadowOf(main).clickMenuItem(item));
		return next(main, cls);
	}

	private static void idle() {
		// Runs every task queued on the main looper, so posted work finishes before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Preference rows are matched by identity between the adapter's items and the Preference, then
	 * clicked by position. A key with no row clicks nothing, and the caller's own assertion then
	 * fails.
	 */
	private static void clickRow(SettingsActivity s, String key) {
		ListView list = s.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == s.findPreference(key))
				list.performItemClick(null, i, i);
	}

	private static void offerLitePlus() {
		// A testGroup of LitePlusA is what makes the settings screen add the litePlus row, as the
		// test without it shows; tearDown clears it.
		FirebaseRemoteConfig.getInstance().put("testGroup", "LitePlusA");
		// idle runs what fetchAndActivate queued on the main looper, so the value is active before
		// any settings screen is built.
		RemoteConfig.fetchAndActivate();
		idle();
	}

	@Test
	public void settingsAreReadOnOpenAndWrittenBackOnPause() {
		// A stored 1 must appear as the WifiOnly entry, so the list preference maps the stored
		// number to its entry value.
		RemoteConfig.setInt("autoUpdatePolicy", 1);
		ActivityController<SettingsActivity> c = fromMenu(R.id.settings, SettingsActivity.class);
		SettingsActivity s = c.get();
		assertEquals("WifiOnly", ((ListPreference) s.findPreference("autoUpdatePolicy")).getValue());
		assertFalse(((CheckBoxPreference) s.findPreference("realtimeData")).isChecked());
		// Each click toggles a checkbox row; realtimeData goes from off to on.
		clickRow(s, "realtimeData");
		clickRow(s, "showAccessibility");
		// The values are checked only after pause, the point at which the screen writes them back.
		c.pause();
		assertTrue(RemoteConfig.getBoolean("realtimeData"));
		assertTrue(RemoteConfig.getBoolean("showAccessibility"));
		// autoRoute was never clicked and autoUpdatePolicy never changed, so both keep their
		// earlier values through the write-back.
		assertFalse(RemoteConfig.getBoolean("autoRoute"));
		assertEquals(1, RemoteConfig.getInt("autoUpdatePolicy"));
		// A second, newly built screen must read the saved true back. This proves the value
		// round-trips through storage rather than living only in the first screen's state.
		assertTrue(((CheckBoxPreference) fromMenu(R.id.settings, SettingsActivity.class).get()
				.findPreference("realtimeData")).isChecked());
	}

	@Test
	public void litePlusIsNotOfferedWithoutTheRemoteValue() {
		// Without the remote value the row is never added, so findPreference returns null.
		assertNull(fromMenu(R.id.settings, SettingsActivity.class).get().findPreference("litePlus"));
	}

	@Test
	public void litePlusTurnedOnKeepsTripsInTheBackground() {
		// One saved trip gives Lite Plus something to keep on the home list.
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		offerLitePlus();
		ActivityController<SettingsActivity> c = fromMenu(R.id.settings, SettingsActivity.class);
		clickRow(c.get(), "litePlus");
		assertTrue(((CheckBoxPreference) c.get().findPreference("litePlus")).isChecked());
		// By the time the screen is in the background, litePlus must already be stored.
		leaveInBackground(c);
		assertTrue(RemoteConfig.getBoolean("litePlus"));
		c.resume();
		// Coming back to the foreground must not close the screen.
		assertFalse(c.get().isFinishing());
		// The trip still shows as one row on a fresh home screen.
		assertEquals(1, ((ListView) home().findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void turningLitePlusOffAsksAndCancelKeepsIt() {
		// Lite Plus starts on, so clicking its row turns it off, and that first asks whether to
		// delete saved trips.
		RemoteConfig.setBoolean("litePlus", true);
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		offerLitePlus();
		ActivityController<SettingsActivity> c = fromMenu(R.id.settings, SettingsActivity.class);
		clickRow(c.get(), "litePlus");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete Saved Trips", shadowOf(dialog).getTitle().toString());
		// The negative button cancels. The row must stay checked, the stored value true, and the
		// trip still listed.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		c.pause();
		assertTrue(((CheckBoxPreference) c.get().findPreference("litePlus")).isChecked());
		assertTrue(RemoteConfig.getBoolean("litePlus"));
		assertEquals(1, ((ListView) home().findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void developerToolsFromHomeOnlyWhenEnabled() {
		// onCreateOptionsMenu is called on a bare RoboMenu so the devel item's visibility can be
		// read without showing a menu. A new menu is used after the setting changes because the
		// first one is already filled.
		RoboMenu menu = new RoboMenu(RuntimeEnvironment.getApplication());
		home().onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.devel).isVisible());
		RemoteConfig.setBoolean("showDevSettings", true);
		home().onCreateOptionsMenu(menu = new RoboMenu(RuntimeEnvironment.getApplication()));
		assertTrue(menu.findItem(R.id.devel).isVisible());
		// A per-timetable value under timetable.<db>. The developer list's Buses row must show it
		// as a date whose text contains /01/2020.
		RemoteConfig.setInt("timetable.bus", 1579089600);
		DevelActivity d = fromMenu(R.id.devel, DevelActivity.class).get();
		ListView list = d.findViewById(R.id.listView);
		// Three rows, one per timetable, in the order Trains, Buses, Ferries; row 1 is Buses.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Buses", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().contains("/01/2020"));

		// The developer mode button stores develMode as true.
		d.findViewById(R.id.devel_mode).performClick();
		assertTrue(RemoteConfig.getBoolean("develMode"));
		// Clear updates drops the stored timetable time. Row 1 is built again through getView, so
		// it reflects the current data and no longer shows that date.
		d.findViewById(R.id.clear_updates).performClick();
		row = list.getAdapter().getView(1, null, list);
		assertFalse(((TextView) row.findViewById(android.R.id.text2)).getText().toString().contains("/01/2020"));
	}

	@Test
	public void aboutFillsItsPageAndOpensSupport() throws Exception {
		// Servers.start returns the base address of a local test server; the support screen is
		// expected to load its support.html.
		String url = Servers.start() + "/support.html";
		AboutActivity about = fromMenu(R.id.about, AboutActivity.class).get();
		WebView web = about.findViewById(R.id.web);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The page-finished callback is invoked directly. It must push setup data into the page by
		// loading a javascript: URL whose leading arguments are the version, 1 and the timetable
		// names.
		client.onPageFinished(web, "file:///android_asset/about.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setup('1.0',1,'Trains, Buses, Ferries',"));

		client.shouldOverrideUrlLoading(web, "about://support");
		SupportActivity support = next(about, SupportActivity.class).get();
		assertEquals(url, shadowOf((WebView) support.findViewById(R.id.web)).getLastLoadedUrl());
	}

	private static SupportActivity support(String url) {
		// Builds the support screen directly with the url extra it reads, skipping the about
		// screen.
		return Robolectric.buildActivity(SupportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class).putExtra("url", url)).setup().get();
	}

	@Test
	public void supportPageMailsWithDiagnosticsAndOpensSettings() throws Exception {
		String url = Servers.start() + "/support.html";
		SupportActivity s = support(url);
		WebView web = s.findViewById(R.id.web);
		// The spinner shows until the page finishes; afterwards it is gone and the WebView
		// visible.
		assertEquals(View.VISIBLE, s.findViewById(R.id.spinner).getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, url);
		assertEquals(View.GONE, s.findViewById(R.id.spinner).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// A mailto link with settings=true opens a chooser wrapping a mail intent. The subject
		// gains the app-name prefix, and a diagnostics file is attached as a stream.
		client.shouldOverrideUrlLoading(web, "mailto:help@example.com?subject=Times&settings=true");
		Intent chooser = shadowOf(s).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Trips for Android - Times", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attachment is a content Uri. Reading it through the resolver shows the report counts
		// saved trips, 0 in this test.
		Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// Left open: closing it here needs java.io opened to Robolectric's file descriptor interceptor.
		InputStream in = s.getContentResolver().openInputStream(file);
		assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Saved trips: 0"));

		client.shouldOverrideUrlLoading(web, "support://settings");
		next(s, SettingsActivity.class);
	}

	@Test
	public void supportPageThatFailsToLoadShowsTheErrorPageAndRetries() throws Exception {
		// A url whose load the test reports as failed.
		String url = Servers.start() + "/none";
		SupportActivity s = support(url);
		WebView web = s.findViewById(R.id.web);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The error arrives before the page finishes, as a WebView reports it. The client must
		// then load the bundled error page instead of showing the failed one.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
		client.onPageFinished(web, url);
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, "file:///android_asset/error.html");
		assertEquals(View.VISIBLE, web.getVisibility());

		// Retry reloads the original url and brings the spinner back.
		client.shouldOverrideUrlLoading(web, "support://retry");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, s.findViewById(R.id.spinner).getVisibility());
	}

	private static String button(Activity a) {
		// The Dropbox button's label names its state: Link Dropbox, Sync Now or Syncing with
		// Dropbox.
		return ((TextView) a.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void dropboxLinkSyncAndUnlink() {
		ActivityController<SyncActivity> c = fromMenu(R.id.sync, SyncActivity.class);
		SyncActivity s = c.get();
		assertEquals("Link Dropbox", button(s));
		s.findViewById(R.id.dropbox).performClick();
		// Clicking while unlinked starts the Dropbox SDK's AuthActivity.
		assertEquals(AuthActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// The SDK's AuthActivity.result is read by the calling screen when it resumes. Planting it
		// and cycling pause and resume plays out the sign-in, and the screen keeps the
		// ACCESS_SECRET extra as dropboxToken.
		AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "tok-1")
				.putExtra("UID", "7");
		c.pause().resume();
		assertEquals("tok-1", RemoteConfig.getString("dropboxToken"));
		assertEquals("Sync Now", button(s));
		// The label reads Syncing with Dropbox until idle lets the sync finish.
		s.findViewById(R.id.dropbox).performClick();
		assertEquals("Syncing with Dropbox", button(s));
		idle();
		assertEquals("Sync Now", button(s));
		// No syncFolder is set in this test, so the sync fails with this status and the button
		// returns to Sync Now.
		assertEquals("Sync failed: no sync folder set", text(s, R.id.status));

		((TripViewApp) RuntimeEnvironment.getApplication()).onCreate();
		s = Robolectric.buildActivity(SyncActivity.class).setup().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.disable).getVisibility());
		s.findViewById(R.id.disable).performClick();
		assertEquals("Link Dropbox", button(s));
		assertNull(RemoteConfig.getString("dropboxToken"));
	}

	/** Opens the sync screen from the home screen, links Dropbox if it is not, and presses Sync Now. */
	private static SyncActivity syncNow() {
		ActivityController<SyncActivity> c = fromMenu(R.id.sync, SyncActivity.class);
		// Linking only while the button still offers it lets tests call this repeatedly, on
		// installs that may or may not hold a token.
		if (button(c.get()).equals("Link Dropbox")) {
			AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "tok-1")
					.putExtra("UID", "7");
			c.pause().resume();
		}
		c.get().findViewById(R.id.dropbox).performClick();
		// idle lets the sync started by the click finish before the caller reads the status.
		idle();
		return c.get();
	}

	/** Becomes another install of the app: this one's engine files go to one folder, the other's come from another. */
	private static void switchInstall(File keep, File take) throws IOException {
		// Only config.json and trips.json move, so each install's settings and trips stay apart
		// while the temp sync folder is shared.
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		keep.mkdir();
		for (String name : new String[] {"config.json", "trips.json"}) {
			Files.move(new File(files, name).toPath(), new File(keep, name).toPath());
			// The first time a folder is taken from, it holds nothing yet, so the install starts
			// with no config or trips, like a new one.
			if (new File(take, name).exists())
				Files.move(new File(take, name).toPath(), new File(files, name).toPath());
		}
		((TripViewApp) RuntimeEnvironment.getApplication()).onCreate();
	}

	/** Both installs in Lite Plus, as a sync carries only the trips that the engine may keep. */
	@Test
	public void installsSharingASyncFolderTakeInEachOthersTripsAndDeletions() throws IOException {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		String shared = Files.createTempDirectory("dropbox").toString();
		// Both installs point at one temp folder. syncFolder and litePlus are set again after the
		// first switch because the new install starts without config.
		RemoteConfig.setString("syncFolder", shared);
		RemoteConfig.setBoolean("litePlus", true);
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		// The first sync puts install A's train trip into the shared folder.
		assertTrue(text(syncNow(), R.id.status).startsWith("Last synced"));

		// Now on install B: A's files go to a, and B starts empty.
		switchInstall(new File(files, "a"), new File(files, "b"));
		RemoteConfig.setString("syncFolder", shared);
		RemoteConfig.setBoolean("litePlus", true);
		String ferry = TestTrips.saveTrip("ferry", "F1", "F2").id;
		syncNow();
		// B's ferry plus A's train gives two rows after syncing.
		assertEquals(2, ((ListView) home().findViewById(android.R.id.list)).getAdapter().getCount());

		// Back on A, which must remember its last sync and, once synced, also hold B's ferry.
		switchInstall(new File(files, "b"), new File(files, "a"));
		assertTrue(text(fromMenu(R.id.sync, SyncActivity.class).get(), R.id.status).startsWith("Last synced"));
		syncNow();
		assertEquals(2, ((ListView) home().findViewById(android.R.id.list)).getAdapter().getCount());
		// Deleting the ferry on A and syncing carries the deletion to the shared folder.
		Engine.rows.remove(Engine.trip(ferry));
		syncNow();

		// B saves a new ferry trip before syncing; the sync must still drop the old ferry that A
		// deleted.
		switchInstall(new File(files, "a"), new File(files, "b"));
		String later = TestTrips.saveTrip("ferry", "F2", "F1").id;
		syncNow();
		assertNull(Engine.trip(ferry));
		// Back on A, the new ferry arrives and the train remains, giving two rows.
		switchInstall(new File(files, "b"), new File(files, "a"));
		syncNow();
		assertEquals(2, ((ListView) home().findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(Engine.trip(later) != null);
	}

	/** A saved-until time belongs to the install whose video earned it: without Lite Plus nothing is taken in. */
	@Test
	public void aSyncWithoutLitePlusTakesInNothingAndLeavesTheStoresTrips() throws IOException {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		String shared = Files.createTempDirectory("dropbox").toString();
		RemoteConfig.setString("syncFolder", shared);
		RemoteConfig.setBoolean("litePlus", true);
		// The train trip carries a savedUntil time.
		TestTrips.saveTrip("syd-trains", "RS1", "RS3").savedUntil = 4102444800000L; // 2100
		// A folder row named Shared holds the ferry trip, so the store gets a trip nested inside a
		// folder.
		Engine.Folder folder = new Engine.Folder();
		folder.id = Engine.newId();
		folder.name = "Shared";
		folder.trips.add(TestTrips.saveTrip("ferry", "F1", "F2"));
		// saveTrip added the ferry as a top-level row; removing it leaves the trip only inside the
		// folder.
		Engine.rows.remove(folder.trips.get(0));
		Engine.rows.add(folder);
		syncNow();

		// Install B syncs without litePlus and its home list stays empty. Enabling Lite Plus and
		// syncing again brings both rows, so the first sync left the shared store's trips in
		// place.
		switchInstall(new File(files, "a"), new File(files, "b"));
		RemoteConfig.setString("syncFolder", shared);
		syncNow();
		assertEquals(0, ((ListView) home().findViewById(android.R.id.list)).getAdapter().getCount());
		RemoteConfig.setBoolean("litePlus", true);
		syncNow();
		// Two rows: the train and the folder, with the ferry found by its id inside it.
		assertEquals(2, ((ListView) home().findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(Engine.trip(folder.trips.get(0).id) != null);
	}
}
