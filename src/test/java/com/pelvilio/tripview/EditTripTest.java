/*
 * Drives the trip editor through the app's screens as a user would, under Robolectric, with the
 * engine's clock pinned by at0802ByTouch and released by unpin. open and next push each started
 * screen and its intent onto two parallel stacks, and unwind pops every finishing screen and hands
 * its result to the one below. edit walks from the home screen to a trip's screen to its editor.
 * save clicks Done up the stack until the editor finishes, then builds the trip screen that
 * restarts. Each test saves fixture trips through TestTrips first, changes one part of the trip,
 * and checks both the editor's rows and the restarted trip screen's current row.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.pelvilio.tripview.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.engine.Engine;
import com.pelvilio.tripview.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditTripTest {
	/** The open screens from the home screen up, each with the intent that started it. */
	private final List<Activity> screens = new ArrayList<>();
	/**
	 * intents.get(i) is the intent that started screens.get(i); the two lists always grow and
	 * shrink together, so unwind can pass a finished screen's own intent to receiveResult.
	 */
	private final List<Intent> intents = new ArrayList<>();
	/**
	 * Set by edit; save asserts it finished and takes from it the intent of the trip screen it
	 * started.
	 */
	private Activity summary;

	@Before
	public void at0802ByTouch() {
		// Set before any screen is built, so every screen is created and laid out in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// A fixed clock makes the timetable times in the assertions exact, such as the 8:10 from
		// Central.
		Engine.clock = weekdayMorning();
	}

	@After
	public void unpin() {
		// Resets the pinned time so tests that run later in the same process don't inherit it.
		Engine.clock = -1;
	}

	private Activity top() {
		// Throws if no screen is open yet, so open must be called before any helper that reads the
		// top.
		return screens.get(screens.size() - 1);
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the screen through create, start and resume before it is pushed.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		screens.add(a);
		intents.add(intent);
		return a;
	}

	/** Starts the screen the top one asked for. */
	private <T extends Activity> T next(Class<T> cls) {
		// getNextStartedActivity returns the last start and clears it. If the top screen started
		// nothing, intent is null and the next line throws.
		Intent intent = shadowOf(top()).getNextStartedActivity();
		// Fails the test if the top screen started a different screen than the caller expects.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Hands each finished screen's result to the one below it, as Android does. */
	private void unwind() {
		// Stops at the first screen that is not finishing, and always keeps the home screen, which
		// has nothing below it to take a result.
		while (screens.size() > 1 && top().isFinishing()) {
			Activity done = screens.remove(screens.size() - 1);
			// The removed intent is the request the lower screen made, so receiveResult matches it
			// to that screen's startActivityForResult call; the code and data come from whatever
			// the finished screen set.
			shadowOf(top()).receiveResult(intents.remove(intents.size() - 1), shadowOf(done).getResultCode(),
					shadowOf(done).getResultIntent());
		}
	}

	/** The home screen, a trip's screen from its first row, then the trip's editor from its menu. */
	private EditTripActivity edit() {
		// performItemClick with a null view on position 0 opens the first saved trip, so tests
		// save the trip to edit before calling this.
		open(MainActivity.class, new Intent());
		list(top()).performItemClick(null, 0, 0);
		summary = next(SummaryActivity.class);
		// The edit item starts the editor, which next builds, checks and pushes.
		shadowOf(summary).clickMenuItem(R.id.edit_trip);
		return next(EditTripActivity.class);
	}

	/** Done on the top screen, then on the editor: the trip screen restarts and shows the trip. */
	private Activity save() {
		// A sub-editor such as the line list may still be open; Done on it, followed by unwind,
		// commits its change into the screen beneath.
		while (!(top() instanceof EditTripActivity)) {
			shadowOf(top()).clickMenuItem(R.id.done);
			unwind();
		}
		// Done on the editor finishes both it and the trip screen below; unwind only delivers
		// results and never creates screens.
		shadowOf(top()).clickMenuItem(R.id.done);
		unwind();
		assertTrue(summary.isFinishing());
		// The fresh trip screen is built from the intent the old one started, and it is not pushed
		// on the stack.
		return Robolectric.buildActivity(SummaryActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
	}

	private static ListView list(Activity a) {
		return a.findViewById(android.R.id.list);
	}

	private void click(ListView list, String text) {
		// getView with a null convertView builds every row fresh, so rows not yet laid out on
		// screen are searched as well.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			List<String> t = new ArrayList<>();
			texts(v, t);
			if (t.contains(text)) {
				// Passes the built view and the adapter's id, so a click handler that reads either
				// gets real values.
				list.performItemClick(v, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// Reached only when no row's visible texts include text exactly.
		fail(text + " is not listed");
	}

	/** What the trip screen's row at its current position says. */
	private static String shownRow(Activity a) {
		// Runs queued main-thread work first, so the list has laid out and moved to its current
		// row before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 is the first row on screen, which is the current departure rather than adapter
		// position 0.
		return list(a).getChildAt(0).getContentDescription().toString();
	}

	private static Engine.Trip twoLegs() {
		// Two legs on one database: with more than one leg the editor also offers Remove Last
		// Segment and Connection Times, as extendTripAddsASecondLeg shows.
		Engine.Trip trip = TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		trip.legs.add(TestTrips.leg("syd-trains", "RS3", "RS4"));
		return trip;
	}

	@Test
	public void aStopRowPicksAnotherStop() {
		// a ferry leg from another stop: the train leg's end has its own row
		TestTrips.saveTrip("syd-trains", "RS1", "RS3").legs.add(TestTrips.leg("ferry", "F1", "F3"));
		// Wynyard is the train leg's end; its row opens the stop picker.
		click(list(edit()), "Wynyard");
		BuildTripActivity build = next(BuildTripActivity.class);
		assertEquals("Select Station", build.getTitle().toString());
		// The picker's list is the first child of its frame.
		click((ListView) ((ViewGroup) build.findViewById(R.id.frame)).getChildAt(0), "Milsons Point");
		unwind();
		// The picked stop replaces Wynyard as the train leg's end, while the ferry leg's start
		// keeps its own row after it.
		assertEquals(Arrays.asList("Central", "All lines", "Milsons Point", "Circular Quay"), rows(list(top())).subList(0, 4));
		assertTrue(shownRow(save()).matches("13 min Central 8:15\\S* Manly 8:54.*"));
	}

	@Test
	public void aLineRowChoosesTheLinesOfItsSegment() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		click(list(edit()), "All lines");
		// Each line gives four texts: its name, its destination, its frequency and an empty
		// string.
		ListView lines = list(next(LineListActivity.class));
		assertEquals(Arrays.asList("North Shore Line", "to Milsons Point", "Every 15 minutes", "", "City Circle", "to Wynyard",
				"Every 20 minutes", ""), rows(lines));
		((CheckBox) lines.getAdapter().getView(0, null, lines).findViewById(R.id.checkbox)).setChecked(false);
		// Done sends the unchecked box back as the line list's result, which unwind delivers to
		// the editor.
		shadowOf(top()).clickMenuItem(R.id.done);
		unwind();
		assertEquals("City Circle to Wynyard", rows(list(top())).get(1));
		Activity trip = save();
		// With North Shore unchecked, the count is smaller than the 2 * (76 + 55) that both lines
		// give in aSubEditorLeftWithBackChangesNothing.
		assertEquals(2 * 55, list(trip).getAdapter().getCount() - 1);
		assertTrue(shownRow(trip).matches("8 min Central 8:10\\S* Wynyard 8:14\\S* City Circle .*"));
	}

	@Test
	public void aSubEditorLeftWithBackChangesNothing() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		click(list(edit()), "All lines");
		ListView lines = list(next(LineListActivity.class));
		((CheckBox) lines.getAdapter().getView(0, null, lines).findViewById(R.id.checkbox)).setChecked(false);
		// Back finishes the line list without a result, so the unchecked box never reaches the
		// editor.
		top().onBackPressed();
		unwind();
		assertEquals("All lines", rows(list(top())).get(1));
		assertEquals(2 * (76 + 55), list(save()).getAdapter().getCount() - 1);
	}

	@Test
	public void aPinnedLineRowChoosesAFixedRoute() {
		TestTrips.saveTrip("bus", "B3", "B4"); // no one line runs from Glebe to Pyrmont
		click(list(edit()), "Choose a route");
		RouteOptionsActivity options = next(RouteOptionsActivity.class);
		// The hint is shown because no single line joins the two stops.
		assertEquals(View.VISIBLE, options.findViewById(R.id.indirect_hint).getVisibility());
		// Child 1 of the root is the first route offered.
		TextView route = (TextView) ((ViewGroup) options.findViewById(R.id.root)).getChildAt(1);
		assertEquals("Glebe Point Line > Pyrmont Line, change at Harris St near Macarthur St", route.getText().toString());
		route.performClick();
		unwind();
		// The editor's line row now shows the chosen route's own text.
		assertEquals(route.getText().toString(), rows(list(top())).get(1));
		assertTrue(shownRow(save()).matches("\\d+ min Glebe Point Rd at Wigram Rd 8:\\S+ Miller St opp Union St 8:\\S+ Glebe Point Line > Pyrmont Line.*"));
		// Saving also refreshes the home screen, whose row names the route's numbers.
		assertTrue(rows(list(screens.get(0))).contains("431, 501")); // the home screen's row
	}

	@Test
	public void extendTripAddsASecondLeg() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		// From the editor, Extend Trip opens the trip picker titled for extending; Stations then
		// opens the stop picker for the new end.
		click(list(edit()), "Extend Trip");
		NewTripActivity extend = next(NewTripActivity.class);
		assertEquals("Extend Trip", extend.getTitle().toString());
		click(list(extend), "Stations");
		BuildTripActivity to = next(BuildTripActivity.class);
		assertEquals("To Station", to.getTitle().toString());
		click((ListView) ((ViewGroup) to.findViewById(R.id.frame)).getChildAt(0), "Milsons Point");
		unwind();
		// The new leg from Wynyard to Milsons Point adds its rows, and with two legs Remove Last
		// Segment and Connection Times join the actions.
		assertEquals(Arrays.asList("Central", "All lines", "Wynyard", "All lines", "Milsons Point", "Extend Trip",
				"Remove Last Segment", "Rename Trip", "Connection Times"), rows(list(top())));
		assertTrue(shownRow(save()).matches("8 min Central 8:10\\S* Milsons Point 8:24\\S* City Circle > North Shore Line .*"));
	}

	@Test
	public void removeTheLastSegmentAfterConfirmation() {
		twoLegs();
		click(list(edit()), "Remove Last Segment");
		// The click opens a confirmation dialog whose message names the last leg's two stops.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove Segment", shadowOf(dialog).getTitle().toString());
		assertEquals("Remove the last segment (Wynyard - Milsons Point)?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the editor rebuild its rows after the positive button removes the leg.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Central", "All lines", "Wynyard", "Extend Trip", "Rename Trip"), rows(list(top())));
		assertTrue(shownRow(save()).matches("8 min Central 8:10\\S* Wynyard 8:14\\S* City Circle .*"));
	}

	@Test
	public void cancelledRemoveSegmentKeepsIt() {
		twoLegs();
		click(list(edit()), "Remove Last Segment");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Nine rows, the same list as in extendTripAddsASecondLeg, so nothing was removed.
		assertEquals(9, rows(list(top())).size());
		assertTrue(shownRow(save()).matches(".* Milsons Point 8:24.*"));
	}

	@Test
	public void renameTripSetsTheTitle() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		click(list(edit()), "Rename Trip");
		RenameActivity rename = next(RenameActivity.class);
		TextView src = rename.findViewById(R.id.src_name), dst = rename.findViewById(R.id.dst_name);
		// The hints are the stop names, which show until typed text replaces them.
		assertEquals("Central", src.getHint().toString());
		assertEquals("Wynyard", dst.getHint().toString());
		src.setText("Home");
		dst.setText("Work");
		// save clicks Done on the rename screen first, which carries the two names back to the
		// editor.
		Activity trip = save();
		View title = trip.getActionBar().getCustomView();
		// The action bar's custom view holds the two names in fields named topText and bottomText,
		// read by reflection.
		assertEquals("Home", ReflectionHelpers.getField(title, "topText"));
		assertEquals("Work", ReflectionHelpers.getField(title, "bottomText"));
	}

	@Test
	public void connectionTimesMakeLaterLegsWait() {
		twoLegs();
		click(list(edit()), "Connection Times");
		ListView connections = list(next(ConnectionTimesActivity.class));
		// For each stop between legs the list gives its name and then its connection time.
		assertEquals(Arrays.asList("Wynyard", "Automatic"), rows(connections).subList(1, 3));
		// Position 1 opens a choice dialog of 31 connection times.
		connections.performItemClick(null, 1, connections.getAdapter().getItemId(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(31, dialog.getListView().getCount());
		// Item 11 sets Wynyard's wait to 10 Minutes, which the still-open list shows without being
		// rebuilt.
		shadowOf(dialog).clickOnItem(11);
		assertEquals(Arrays.asList("Wynyard", "10 Minutes"), rows(connections).subList(1, 3));
		// the 8:10 reaches Wynyard at 8:14: the 8:21 is too soon now, so the 8:36 it is
		assertTrue(shownRow(save()).matches("8 min Central 8:10\\S* Milsons Point 8:39.*"));
	}

	@Test
	public void homeScreenRowsReorderedByTheirGrip() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		// The ferry trip is saved second, so it starts as the home screen's second row.
		TestTrips.saveTrip("ferry", "F1", "F3");
		MainActivity home = open(MainActivity.class, new Intent());
		shadowOf(home).clickMenuItem(R.id.reorder);
		ReorderActivity reorder = next(ReorderActivity.class);
		assertEquals("", reorder.getIntent().getStringExtra("trip_item_id"));
		DragListView list = reorder.findViewById(R.id.list);
		// Lets the list lay out, so its children and their bounds exist before they are measured.
		shadowOf(Looper.getMainLooper()).idle();
		// the second row, by its grip at the right, up onto the first
		View second = list.getChildAt(1);
		// x is 10 px inside the right edge, where the grip is; y is the middle of the second row.
		float x = list.getWidth() - 10, y = second.getTop() + second.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t, and their event times step by 50 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// One pixel above the second row puts the drag over the first row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, second.getTop() - 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// redrawn on the engine's push: the moved row is first, hidden while dragged
		assertEquals(View.GONE, list.getChildAt(0).getVisibility());
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, second.getTop() - 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// After the release the first row shows the ferry trip's stops, and the home screen lists
		// it first as well.
		List<String> first = new ArrayList<>();
		texts(list.getChildAt(0), first);
		assertEquals(Arrays.asList("Circular Quay", "Manly"), first.subList(0, 2));
		assertEquals(Arrays.asList("Circular Quay", "Manly"), rows(list(home)).subList(0, 2));
	}
}
