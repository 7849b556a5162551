/*
 * Robolectric tests cover choosing timetables from the new-trip screen and the update banner that
 * downloads timetable data from a local server. Screens are read by flattening their visible text
 * into lists, so expectations are plain string sequences. Dialogs are found through
 * ShadowAlertDialog and answered by button. Engine.clock fixes the time a test sees, and tearDown
 * puts it back to -1.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelvilio.tripview.Screens.next;
import static com.pelvilio.tripview.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.engine.Engine;
import com.pelvilio.host.Servers;
import com.pelvilio.tripview.lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimetablesTest {
	@After
	public void tearDown() {
		Engine.clock = -1;
	}

	private static NewTripActivity newTrip() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.new_trip);
		return next(home, NewTripActivity.class);
	}

	/**
	 * Collects, depth first, the text of every visible, non-empty TextView, so hidden labels and
	 * blank fields do not shift positions in the expected lists.
	 */
	private static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	private static List<String> rows(Activity a) {
		ListView list = a.findViewById(android.R.id.list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts(list.getAdapter().getView(i, null, list), out);
		return out;
	}

	private static CheckBox checkBox(Activity a, int row) {
		ListView list = a.findViewById(android.R.id.list);
		// Each call builds the row afresh from the adapter, so a clicked checkbox's new state is
		// read back through a second call.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.checkbox);
	}

	private static AlertDialog done(Activity a) {
		shadowOf(a).clickMenuItem(R.id.done);
		// The latest alert dialog is whatever Done raised; callers treat it as a warning or a
		// refusal.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// idle lets the button's handlers run before the caller checks whether the screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timetablesChosenOnTheNewTripScreenLimitItsOptions() {
		TestTrips.saveTrip("bus", "B1", "B3");
		NewTripActivity newTrip = newTrip();
		ListView options = newTrip.findViewById(android.R.id.list);
		options.performItemClick(null, 11, 11); // the Timetables row, last
		TimetableListActivity timetables = next(newTrip, TimetableListActivity.class);
		// Three timetables plus a total. With all enabled the total is 2.8 KB; unchecking Buses
		// (row 1) leaves 1.8 KB, so Buses accounts for about 1 KB.
		assertEquals(Arrays.asList("Trains", "Buses", "Ferries", "Total Size: 2.8 KB"), rows(timetables));
		assertTrue(checkBox(timetables, 1).isChecked());
		checkBox(timetables, 1).performClick();
		assertFalse(checkBox(timetables, 1).isChecked());
		assertEquals("Total Size: 1.8 KB", rows(timetables).get(3));

		// A saved trip uses bus, so turning Buses off warns. Cancel keeps the screen open; OK
		// closes it.
		AlertDialog warning = done(timetables);
		assertEquals("Some of your saved trips use Buses.", shadowOf(warning).getMessage().toString());
		press(warning, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(timetables.isFinishing());
		press(done(timetables), DialogInterface.BUTTON_POSITIVE);
		assertTrue(timetables.isFinishing());
		// Back on the new-trip screen, Buses and its fields are gone and the count reads 2
		// timetables.
		assertEquals(Arrays.asList("Trains", "Stations", "Routes", "Ferries", "Wharves", "Routes", "Timetables",
				"Timetables", "2 timetables"), rows(newTrip));
	}

	@Test
	public void noTimetableEnabledIsRefused() {
		TimetableListActivity timetables = Robolectric.buildActivity(TimetableListActivity.class).setup().get();
		// Unchecking all three leaves 0.0 KB, and Done refuses with a message instead of
		// finishing.
		for (int i = 0; i < 3; i++)
			checkBox(timetables, i).performClick();
		assertEquals("Total Size: 0.0 KB", rows(timetables).get(3));
		assertEquals("Please enable at least one timetable.", shadowOf(done(timetables)).getMessage().toString());
		assertFalse(timetables.isFinishing());
	}

	private AutoUpdateView banner(NewTripActivity newTrip) throws InterruptedException {
		AutoUpdateView banner = (AutoUpdateView) ((ViewGroup) newTrip.findViewById(R.id.root)).getChildAt(0);
		// The banner appears only after a background check, so waitFor polls. Its first texts must
		// then be a non-zero size in KB and a Download button.
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		List<String> t = new ArrayList<>();
		texts(banner, t);
		assertTrue(t.get(0).matches("Size: [1-9][0-9]* KB") && t.get(1).equals("Download"));
		return banner;
	}

	private static String status(AutoUpdateView banner) {
		return ((TextView) banner.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void anAvailableUpdateIsDownloadedFromTheBanner() throws Exception {
		// A fixed clock in milliseconds. After the download, timetable.syd-trains holds
		// 1700000000, which is this clock divided by 1000.
		Engine.clock = 1700000000000L;
		RemoteConfig.setInt("autoUpdatePolicy", 0); // Never, as Settings writes it
		Servers.start();
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening the saved trip's summary must also raise an update banner there, before the
		// new-trip banner is tested.
		shadowOf((ListView) home.findViewById(android.R.id.list)).performItemClick(0);
		SummaryActivity trip = next(home, SummaryActivity.class);
		waitFor(() -> trip.updateBanner.getVisibility() == View.VISIBLE);
		AutoUpdateView banner = banner(newTrip());
		banner.findViewById(R.id.download).performClick();
		waitFor(() -> status(banner).equals("Update Successful"));
		// After success the Download button is hidden.
		assertEquals(View.GONE, banner.findViewById(R.id.download).getVisibility());
		assertEquals(1700000000, RemoteConfig.getInt("timetable.syd-trains"));
	}

	@Test
	public void aDownloadRefusedByTheServerFails() throws Exception {
		RemoteConfig.setInt("autoUpdatePolicy", 0);
		String server = Servers.start();
		AutoUpdateView banner = banner(newTrip());
		// The update URL is pointed at a failing path only after the banner shows, so just the
		// download fails. The button stays, and no timetable time is stored.
		RemoteConfig.setString("updateUrl", server + "/none");
		banner.findViewById(R.id.download).performClick();
		waitFor(() -> status(banner).equals("Download failed."));
		assertEquals(View.VISIBLE, banner.findViewById(R.id.download).getVisibility());
		assertFalse(RemoteConfig.contains("timetable.syd-trains"));
	}

	@Test
	public void anUpdateIsDownloadedByItselfUnderTheFreshPolicyAlways() throws Exception {
		Servers.start();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.settings);
		// With no policy stored the settings show Always. Under it the update downloads with no
		// click, and the banner shows success once the timetable time is stored.
		assertEquals("Always", ((ListPreference) next(home, SettingsActivity.class).findPreference("autoUpdatePolicy")).getValue());
		AutoUpdateView banner = (AutoUpdateView) ((ViewGroup) newTrip().findViewById(R.id.root)).getChildAt(0);
		waitFor(() -> RemoteConfig.contains("timetable.syd-trains"));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Update Successful", status(banner));
	}
}
