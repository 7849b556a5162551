/*
 * Robolectric tests that drive the trip screens from the home list, with the engine's clock pinned
 * to a weekday morning at 8:02. Each test saves one or more trips through TestTrips, builds
 * MainActivity, clicks a row and follows the activity that the click started; later steps reuse
 * the same home screen to open further trips. Time only moves when a test adds minutes to
 * Engine.clock, and the main looper is idled so posted work, such as the list moving to the next
 * departure, runs before anything is read. Private state of the row and board views is read
 * through ReflectionHelpers.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelvilio.tripview.Screens.next;
import static com.pelvilio.tripview.Screens.weekdayMorning;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelvilio.engine.Engine;
import com.pelvilio.host.Servers;
import com.pelvilio.tripview.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
	/**
	 * The home screen built by the last openFromHome call, or by a test itself; tests click its
	 * list again to open a second trip, so it must be set before list(home) is used.
	 */
	private MainActivity home;

	@Before
	public void at0802ByTouch() {
		// a phone's window is in touch mode, where the list keeps the selection it is given
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Engine.clock = weekdayMorning(); // a week with no daylight-saving change
	}

	@After
	public void unpin() {
		// Leaves the clock at -1 once a test ends, so the time pinned and advanced here does not
		// carry into tests that run after this class.
		Engine.clock = -1;
	}

	/** Clicks the first row of the home screen and opens the screen it starts. */
	private Activity openFromHome() {
		// setup() takes the activity through create, start and resume, so its trip list is filled
		// before the click.
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ListView) home.findViewById(android.R.id.list)).performItemClick(0);
		return next(home);
	}

	private static ListView list(Activity a) {
		return a.findViewById(android.R.id.list);
	}

	/** What the row at the list's current position says. */
	private static String shownRow(Activity a) {
		ListView list = list(a);
		// Idling runs the posted scroll to the next departure; without it, child 0 could still be
		// the list's first row rather than the row at the current position.
		shadowOf(Looper.getMainLooper()).idle();
		// The content description holds the whole row as text, which the tests match instead of
		// reading each child view.
		return list.getChildAt(0).getContentDescription().toString();
	}

	@Test
	public void aTripRowOpensItsNextDepartures() {
		Engine.Trip trip = TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		Activity summary = openFromHome();
		assertTrue(summary instanceof SummaryActivity);
		// The summary screen learns its trip only from this extra, so it has to carry the saved
		// trip's id.
		assertEquals(trip.id, summary.getIntent().getStringExtra("trip_item_id"));
		// 5:00-23:45 every 15 min and 5:10-23:10 every 20 min, today and tomorrow
		assertEquals(2 * (76 + 55), list(summary).getAdapter().getCount() - 1);
		// At 8:02 the next service from Central is the 8:10, 8 min away; \S* lets any mark follow
		// a time, and the first argument prints the actual row when the match fails.
		assertTrue(shownRow(summary), shownRow(summary).matches("8 min Central 8:10\\S* Wynyard 8:14\\S* City Circle Platform 1"));
		assertEquals(View.GONE, summary.findViewById(R.id.no_services).getVisibility());

		TestTrips.saveTrip("bus", "B3", "B4");
		// The second saved trip is row 1 of the home list; the bus trip has no departures, so its
		// summary shows the no-services view.
		list(home).performItemClick(null, 1, 1);
		summary = next(home);
		assertEquals(View.VISIBLE, summary.findViewById(R.id.no_services).getVisibility());
	}

	/** The row at the given position as the list draws it. */
	private static TripRowView rowView(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row, so even a row that is off screen
		// can be inspected.
		return (TripRowView) list.getAdapter().getView(i, null, list);
	}

	@Test
	public void realTimeDataMovesALateServiceAndMarksTheRows() throws Exception {
		// 8:02 + 17 min = 8:19.
		Engine.clock += 17 * 60000; // 8:19: the 8:15 North Shore Line left Central 1 min late
		String server = Servers.start();
		RemoteConfig.setBoolean("realtimeData", true);
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(list(home)).performItemClick(0);
		// The summary is built from the started intent with its own controller, not through
		// next(home), so the test can pause and resume it further down to make it fetch again.
		ActivityController<SummaryActivity> c = Robolectric.buildActivity(SummaryActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		Activity summary = c.get();
		Screens.waitFor(() -> Screens.text(summary, R.id.status).startsWith("Real-time data at 8:19"));
		ListView list = list(summary);
		// The first visible row is the next departure, so next - 1 is the 8:15 that left late and
		// is still listed.
		int next = list.getFirstVisiblePosition(); // the 8:30 North Shore Line, which the 8:30 City Circle beats to Wynyard
		TripRowView late = rowView(list, next - 1), slow = rowView(list, next);
		assertTrue(late.getContentDescription().toString(), late.getContentDescription().toString().contains("Central 8:16"));
		// The late row gets a non-zero status colour and the occupancy from the feed; the on-time
		// slow row keeps colour 0.
		assertEquals(0xC01020, (int) ReflectionHelpers.getField(late, "statusColour"));
		assertEquals(2, (int) ReflectionHelpers.getField(late, "occupancy"));
		assertEquals(0, (int) ReflectionHelpers.getField(slow, "statusColour"));
		assertTrue(ReflectionHelpers.getField(slow, "slowService"));

		// at 8:33 a board from Town Hall has the 8:30 North Shore Line, due there at 8:33, out in 2 min
		Engine.clock += 14 * 60000;
		TestTrips.saveTrip("syd-trains", "RS2", "RS3");
		// The RS2 to RS3 trip is now row 1 of the home list, after the RS1 trip.
		list(home).performItemClick(null, 1, 1);
		Activity other = next(home);
		shadowOf(other).clickMenuItem(R.id.view_style);
		Activity board = next(other);
		// By the timetable a service due at 8:33 is 0 min away at 8:33, so a "2" shows that the
		// board uses the real-time times too.
		Screens.waitFor(() -> "2".equals(ReflectionHelpers.getField(
				((Object[]) ReflectionHelpers.getField(board.findViewById(R.id.indicator), "rows"))[0], "dueValue")));

		// a failed fetch keeps the timetable's times; with Real-time data off nothing of it shows
		RemoteConfig.setString("realtimeUrl", server + "/none");
		// Pausing and resuming makes the summary fetch again, this time from a path that fails.
		c.pause().resume();
		Screens.waitFor(() -> Screens.text(summary, R.id.status).equals("Real-time data could not be fetched"));
		// After the failed fetch the late row goes back to the timetable's 8:15.
		assertTrue(rowView(list, next - 1).getContentDescription().toString().contains("Central 8:15"));
		RemoteConfig.setBoolean("realtimeData", false);
		c.pause().resume();
		assertEquals(View.GONE, summary.findViewById(R.id.realtime_toolbar).getVisibility());
		// With Real-time data off, occupancy goes back to -1 and the slow mark is cleared, even on
		// rows that were built before.
		assertEquals(-1, (int) ReflectionHelpers.getField(rowView(list, next - 1), "occupancy"));
		assertFalse(ReflectionHelpers.getField(rowView(list, next), "slowService"));
	}

	@Test
	public void anUnknownTripClosesTheScreen() {
		Intent intent = new Intent().putExtra("trip_item_id", "404");
		// Only create() is run: with an id that no trip has, the screen already finishes during
		// onCreate.
		assertTrue(Robolectric.buildActivity(SummaryActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void timesMoveOnWithTheEnginesMinuteTick() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		Activity summary = openFromHome();
		assertTrue(shownRow(summary).startsWith("8 min"));
		// Both steps are needed: the looper fires the screen's minute tick, and the engine clock
		// gives the new time, so 8 min becomes 7.
		Engine.clock += 60000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(shownRow(summary).startsWith("7 min"));
	}

	@Test
	public void viewStyleSwitchesToTheDepartureBoardAndBack() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS4");
		Activity summary = openFromHome();
		shadowOf(summary).clickMenuItem(R.id.view_style);
		// Switching the view style finishes the summary and starts the board in its place.
		assertTrue(summary.isFinishing());
		Activity board = next(summary);
		assertTrue(board instanceof IndicatorActivity);
		Object view = board.findViewById(R.id.indicator);
		Object[] rows = ReflectionHelpers.getField(view, "rows");
		assertEquals("Milsons Point", ReflectionHelpers.getField(rows[0], "destination"));
		assertEquals("1", ReflectionHelpers.getField(rows[0], "platform"));
		// The 8:15 North Shore Line to Milsons Point is 8:15 − 8:02 = 13 min away.
		assertEquals("13", ReflectionHelpers.getField(rows[0], "dueValue"));
		assertEquals("min", ReflectionHelpers.getField(rows[0], "dueUnits"));
		assertEquals(List.of("Town Hall", "Wynyard", "Milsons Point"), ReflectionHelpers.getField(view, "stopList"));
		assertTrue(((String) ReflectionHelpers.getField(view, "timeText")).startsWith("8:02:00"));

		// the trip keeps its view: the home screen opens it as a board, and the menu goes back
		assertTrue(openFromHome() instanceof IndicatorActivity);
		shadowOf(board).clickMenuItem(R.id.view_style);
		assertTrue(next(board) instanceof SummaryActivity);
	}

	@Test
	public void tappingTheTitleReversesTheTrip() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		Activity summary = openFromHome();
		summary.getActionBar().getCustomView().performClick();
		assertTrue(summary.isFinishing());
		assertTrue(shownRow(next(summary)).matches("\\d+ min Wynyard \\S+ Central .*"));
	}

	@Test
	public void theDayMenuJumpsToTheChosenDay() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		Activity summary = openFromHome();
		shadowOf(summary).clickMenuItem(R.id.day);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Seven entries: today and the six days after it.
		assertEquals(7, dialog.getListView().getCount());
		assertTrue(dialog.getListView().getAdapter().getItem(0).toString().startsWith("Today"));
		// four days on is past the two loaded days: the range is extended to the week
		shadowOf(dialog).clickOnItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing a day four days on extends the list from 2 to 7 days of 131 departures, and it
		// jumps to index 4 × 131 = 524, the 5:00 of that day.
		assertEquals(7 * 131, list(summary).getAdapter().getCount() - 1);
		assertEquals(4 * 131, list(summary).getFirstVisiblePosition());
		// From 8:02 today, 5:00 four days on is 3 days and about 21 hours away, shown as "3 days".
		assertTrue(shownRow(summary).matches("3 days Central 5:00\\S* .*"));
	}

	@Test
	public void displayModeAndTheLockSetting() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		Engine.clock += 10 * 60000; // 8:12, on the 8:10 that arrives at 8:14
		Activity summary = openFromHome();
		// 8:15 − 8:12 = 3 min.
		assertTrue(shownRow(summary).startsWith("3 min Central 8:15"));
		shadowOf(summary).clickMenuItem(R.id.display_mode);
		// Display mode swaps the minutes countdown for clock times.
		assertTrue(shownRow(summary).startsWith("8:15"));

		int next = list(summary).getFirstVisiblePosition();
		shadowOf(summary).clickMenuItem(R.id.settings);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(next - 1, list(summary).getFirstVisiblePosition());
		assertTrue(shownRow(summary).startsWith("8:10"));
	}

	@Test
	public void deleteTripAfterConfirmation() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		Activity summary = openFromHome();
		shadowOf(summary).clickMenuItem(R.id.delete_trip);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete Trip", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's answer is handled through the main looper, so it must idle before the
		// screen's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(summary.isFinishing());
		assertEquals(0, list(home).getAdapter().getCount());
	}

	@Test
	public void cancelledDeleteKeepsTheTrip() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		Activity summary = openFromHome();
		shadowOf(summary).clickMenuItem(R.id.delete_trip);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(summary.isFinishing());
		// After the cancel the saved trip is still the only row of the home list.
		assertEquals(1, list(home).getAdapter().getCount());
	}

	@Test
	public void accessibleServicesAreMarkedWhenAccessibilityIsOn() {
		RemoteConfig.setBoolean("showAccessibility", true); // ticked, as Settings writes it
		// Two legs joined at RS2, so one journey row can mix services that are accessible with
		// services that are not.
		TestTrips.saveTrip("syd-trains", "RS1", "RS2").legs.add(TestTrips.leg("syd-trains", "RS2", "RS4"));
		Activity summary = openFromHome();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = list(summary);
		// The journey at the first visible row starts on the 8:10 City Circle, which is not
		// accessible; the next one is on the 8:15 throughout.
		int at = rows.getFirstVisiblePosition(); // the 8:10 City Circle, then the 8:15 North Shore Line throughout
		assertFalse(ReflectionHelpers.getField(rows.getAdapter().getView(at, null, rows), "accessible"));
		assertTrue(ReflectionHelpers.getField(rows.getAdapter().getView(at + 1, null, rows), "accessible"));
		rows.performItemClick(null, at, 0);
		ListView legs = list(next(summary, ConnectActivity.class));
		// In the legs screen the mark is shown per leg: the first leg hides it and the second
		// shows it.
		assertEquals(View.GONE, legs.getAdapter().getView(0, null, legs).findViewById(R.id.accessible).getVisibility());
		assertEquals(View.VISIBLE, legs.getAdapter().getView(1, null, legs).findViewById(R.id.accessible).getVisibility());
	}
}
