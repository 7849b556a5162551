/*
 * Exercises SDActivity, the service detail screen, which shows one run's stops as timetable pages
 * in a pager under a map or rail diagram, with a draggable divider between them. Each test saves
 * trips, opens the home screen, then a trip, then one of the trip's rows or its tracker button,
 * with the engine's clock pinned as in the other screen tests. page finds the page the pager shows
 * at the moment; row and realtime read a stop row's texts; marker and cars reach into the map and
 * occupancy views. The real-time test starts Servers and moves the clock and the looper forward
 * together, so the screen's repeated fetches run.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelvilio.tripview.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelvilio.engine.Engine;
import com.pelvilio.host.Servers;
import com.pelvilio.tripview.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetailTest {
	@Before
	public void at0802() {
		Engine.clock = weekdayMorning();
	}

	@After
	public void unpin() {
		Engine.clock = -1;
	}

	/** The trip's screen from a row of the home screen. */
	private static Activity trip(int homeRow) {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A click by position opens the trip at homeRow, in the order the trips were saved.
		shadowOf((ListView) home.findViewById(android.R.id.list)).performItemClick(homeRow);
		return next(home);
	}

	/** The service detail of the trip's row that departs `offset` rows from the next one. */
	private static SDActivity serviceDetail(int homeRow, int offset) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // where the list keeps its selection
		Activity summary = trip(homeRow);
		ListView list = summary.findViewById(android.R.id.list);
		// Idling lets the list lay out and move to the next departure, which then is the first
		// visible position.
		shadowOf(Looper.getMainLooper()).idle();
		// An offset of -1 picks the row before the next departure, a service that is already
		// running.
		int row = list.getFirstVisiblePosition() + offset;
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // where the timetable shows its own
		// The row is clicked out of touch mode, with no view.
		list.performItemClick(null, row, row);
		return (SDActivity) next(summary);
	}

	private static ListView page(SDActivity sd) {
		ViewPager pager = sd.findViewById(R.id.timetable_pager);
		// Pages are the pager's children in no fixed order; the one whose queryIndex equals the
		// current item is the one shown, and the loop ends only on a match.
		for (int i = 0; ; i++)
			if ((int) ReflectionHelpers.getField(pager.getChildAt(i), "queryIndex") == pager.getCurrentItem())
				return (ListView) pager.getChildAt(i);
	}

	private static String row(ListView page, int i) {
		View row = page.getAdapter().getView(i, null, page);
		// The name, street and time are joined by spaces, as in "Harbour St opp Market St Harbour
		// St, Stand A 8:00am".
		return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.street)).getText()
				+ " " + ((TextView) row.findViewById(R.id.time)).getText();
	}

	private static void touch(Activity a, int action, float y) {
		// Every event is at x 100 with down time 0, and it is sent to the activity, so it reaches
		// the divider through normal dispatch.
		a.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
	}

	@Test
	public void aTripRowOpensTheServicesStopsPagedByDeparture() {
		TestTrips.saveTrip("bus", "B2", "B3");
		SDActivity sd = serviceDetail(0, 0);
		assertEquals("Glebe Point Line to Glebe Point Rd at Wigram Rd", sd.getTitle());
		assertEquals("8:06am from Harris St near Macarthur St", sd.getActionBar().getSubtitle());
		assertEquals("Running: next stop Harris St near Macarthur St", ((TextView) sd.findViewById(R.id.service_info)).getText());
		ListView page = page(sd);
		assertEquals(3, page.getCount());
		assertEquals("Harbour St opp Market St Harbour St, Stand A 8:00am", row(page, 0));
		assertEquals("Glebe Point Rd at Wigram Rd Glebe Point Rd 8:12am", row(page, 2));
		// Row 1, the stop the service reaches next, is selected on its own.
		assertEquals(1, page.getSelectedItemPosition());

		// the next page is the next departure
		ViewPager pager = sd.findViewById(R.id.timetable_pager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals("8:26am from Harris St near Macarthur St", sd.getActionBar().getSubtitle());
		assertEquals("Glebe Point Rd at Wigram Rd Glebe Point Rd 8:32am", row(page(sd), 2));

		// a stop row is selected on the map
		page(sd).performItemClick(null, 2, 2);
		// The map view keeps its map in a field named map, read by reflection.
		GoogleMap map = ReflectionHelpers.getField(sd.mapView.getView(), "map");
		assertEquals("Glebe Point Rd at Wigram Rd", map.shown().d());

		// the divider dragged to the bottom shows every vehicle, and the stop is no longer selected
		Rect divider = new Rect();
		sd.findViewById(R.id.divider).getGlobalVisibleRect(divider);
		// A drag from the divider to y 5000, past the bottom of the screen.
		touch(sd, MotionEvent.ACTION_DOWN, divider.centerY());
		touch(sd, MotionEvent.ACTION_MOVE, 5000);
		touch(sd, MotionEvent.ACTION_UP, 5000);
		// Dragged down all the way, the screen shows every vehicle and clears the selected stop.
		assertEquals(SDActivity.QueryMode.Multi, sd.viewMode);
		assertNull(map.shown());
		// The divider is dragged back to where it started, so the next drag begins from the same
		// split.
		touch(sd, MotionEvent.ACTION_DOWN, 5000);
		touch(sd, MotionEvent.ACTION_MOVE, divider.centerY());
		touch(sd, MotionEvent.ACTION_UP, divider.centerY());

		// the divider dragged down 200 px gives the map more room, kept for the next time
		sd.findViewById(R.id.divider).getGlobalVisibleRect(divider);
		touch(sd, MotionEvent.ACTION_DOWN, divider.centerY());
		touch(sd, MotionEvent.ACTION_MOVE, divider.centerY() + 100);
		touch(sd, MotionEvent.ACTION_MOVE, divider.centerY() + 200);
		touch(sd, MotionEvent.ACTION_UP, divider.centerY() + 200);
		// The test asserts only that the split has grown past 0.35.
		float split = sd.splitLayout.getSplitPoint();
		assertTrue(split > 0.35f);
		// Pausing saves the split under mapSplitRatio, which the next service screen reads.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(sd);
		assertEquals(split, RemoteConfig.getFloat("mapSplitRatio"), 0);
	}

	@Test
	public void aLateServiceShowsItsDelayOccupancyAndRefreshTimer() throws Exception {
		Engine.clock += 17 * 60000; // 8:19: the 8:15 North Shore Line left Central 1 min late
		// Servers is started and realtimeData set before any screen exists, so the service screen
		// fetches real-time data from its first query.
		Servers.start();
		RemoteConfig.setBoolean("realtimeData", true);
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		SDActivity sd = serviceDetail(0, -1);
		// The timer shows once a fetch has arrived; waitFor idles the looper while it waits.
		waitFor(() -> sd.findViewById(R.id.timer).getVisibility() == View.VISIBLE);
		assertEquals("Running: next stop Wynyard - 1 min late", text(sd, R.id.service_info));
		assertEquals(View.GONE, sd.findViewById(R.id.asterisk).getVisibility());
		assertEquals(View.VISIBLE, sd.findViewById(R.id.occupancy_layout).getVisibility());
		// The occupancy view's value has one digit per carriage.
		assertEquals("43215432", cars(sd));
		// a stop row keeps its timetable time, with the moved one under it in the late colour
		assertEquals("Central Eddy Ave, Platform 1 8:15am", row(page(sd), 0));
		assertEquals("8:16am", realtime(page(sd)).getText().toString());
		assertEquals(0xFFC01020, realtime(page(sd)).getCurrentTextColor());

		// at 8:33 the next fetch has the next run late by another delay on other cars, and the City Circle on time
		Engine.clock += 14 * 60000;
		// Runs the looper tasks due in the next 30 seconds, so the screen's refresh timer fires
		// with the clock already moved on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		ViewPager pager = sd.findViewById(R.id.timetable_pager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		// Waits for the fetch for the new page, whose service is 2 min late.
		waitFor(() -> text(sd, R.id.service_info).equals("Running: next stop Town Hall - 2 min late"));
		assertEquals("54321543", cars(sd));
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals("City Circle to Wynyard", sd.getTitle());
		assertEquals(0xFF339E35, realtime(page(sd)).getCurrentTextColor());
		// realtime builds its row fresh, so the switch shows at once: the real-time line is blank
		// without a refresh.
		RemoteConfig.setBoolean("realtimeData", false);
		assertEquals("", realtime(page(sd)).getText().toString());
	}

	/** The occupancy of each carriage that the service screen shows. */
	private static String cars(SDActivity sd) {
		// Child 1 of the occupancy layout holds the string in a field named occupancy.
		return ReflectionHelpers.getField(((ViewGroup) sd.findViewById(R.id.occupancy_layout)).getChildAt(1), "occupancy");
	}

	/** The real-time line of the page's first stop row. */
	private static TextView realtime(ListView page) {
		// Built fresh from the adapter, so it reflects the current settings and the latest data.
		return page.getAdapter().getView(0, null, page).findViewById(R.id.realtime);
	}

	/** The icon of the map's marker with that title. */
	private static View marker(SDActivity sd, String title) {
		ViewGroup map = (ViewGroup) ((ViewGroup) sd.mapView.getView()).getChildAt(0);
		// Marker icons are children of the map view's first child, matched by content description;
		// the loop ends on the first match.
		for (int i = 0; ; i++)
			if (title.equals(map.getChildAt(i).getContentDescription()))
				return map.getChildAt(i);
	}

	@Test
	public void theRailDiagramOrTheStreetMapShowTheTrainWhereTheTimetablePutsIt() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS4");
		SDActivity sd = serviceDetail(0, -1); // the 8:00, two minutes out of Central
		// While the rail diagram shows, it tracks just the one vehicle this service runs as.
		assertEquals(List.of("T1:0@480"), new ArrayList<>(((TripPanel) sd.mapView.getView()).getVehicleIds()));
		// The menu offers the street map, and not the rail diagram already shown.
		assertNull(menu(sd).findItem(R.id.rail_map));

		// The choice is saved as trackerMapType 1, and the menu then offers the rail diagram in
		// its place.
		shadowOf(sd).clickMenuItem(R.id.street_map);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, RemoteConfig.getInt("trackerMapType"));
		assertNull(menu(sd).findItem(R.id.street_map));
		// two thirds of the way to Town Hall, and a minute later at Town Hall
		View train = marker(sd, "North Shore Line to Milsons Point");
		// The marker's tag is its Marker; the value read from it changes once the clock moves a
		// minute on and ten seconds of looper work run.
		assertEquals(-33.8765, ((Marker) train.getTag()).b().a, 1e-4);
		Engine.clock += 60000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(-33.8732, ((Marker) train.getTag()).b().a, 1e-4);
		// the route's line, once its shape is ready
		Object line = ReflectionHelpers.getField(ReflectionHelpers.getField(sd.mapView.getView(), "routeLine"), "options");
		// The route's line is read through routeLine's options, and it has 4 points once the shape
		// has loaded.
		assertEquals(4, ((List<?>) ReflectionHelpers.getField(line, "points")).size());
	}

	@Test
	public void theTrackerFollowsEveryRunningVehicle() {
		TestTrips.saveTrip("bus", "B1", "B3");
		Engine.clock += 20 * 60000; // 8:22: the 8:15 and the 8:20 are out
		Activity summary = trip(0);
		// The tracker button starts a service screen for every running vehicle, not a single row's
		// service.
		summary.findViewById(R.id.tracker).performClick();
		SDActivity sd = (SDActivity) next(summary);
		shadowOf(Looper.getMainLooper()).idle();
		// The status line counts the running services at the pinned time.
		assertEquals("2 services running at 8:22am", text(sd, R.id.status1));
		assertEquals("Harbour St opp Market St to Glebe Point Rd at Wigram Rd", sd.getTitle());

		// a tap on a vehicle shows its service among the others; a long press on its balloon goes back
		marker(sd, "Pyrmont Line to Miller St opp Union St").performClick();
		// The tapped vehicle's own departure shows in the subtitle, while the screen keeps the
		// others.
		assertEquals(SDActivity.QueryMode.Multi, sd.viewMode);
		assertEquals("8:15am from Harbour St opp Market St", sd.getActionBar().getSubtitle());
		GoogleMap map = ReflectionHelpers.getField(sd.mapView.getView(), "map");
		((View) ReflectionHelpers.getField(map, "window")).performLongClick();
		assertEquals(SDActivity.QueryMode.Global, sd.viewMode);
		assertEquals(View.VISIBLE, sd.findViewById(R.id.status1).getVisibility());
		// a tap on the balloon of the one shown goes to that service alone
		marker(sd, "Glebe Point Line to Glebe Point Rd at Wigram Rd").performClick();
		((View) ReflectionHelpers.getField(map, "window")).performClick();
		// In Single mode the subtitle shows the one tapped service's departure.
		assertEquals(SDActivity.QueryMode.Single, sd.viewMode);
		assertEquals("8:20am from Harbour St opp Market St", sd.getActionBar().getSubtitle());
	}

	@Test
	public void theTrackerDoesNothingWithoutACurrentRow() {
		TestTrips.saveTrip("bus", "B3", "B4");
		Activity summary = trip(0);
		summary.findViewById(R.id.tracker).performClick();
		// The click started no screen at all.
		assertNull(shadowOf(summary).getNextStartedActivity());
	}

	@Test
	public void runNumbersAndVehicleDescriptionsWhereTheServiceHasThem() {
		TestTrips.saveTrip("bus", "B1", "B3");
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		// Home row 0 is the bus trip, saved first, and row 1 the train trip.
		assertEquals(1, menu(serviceDetail(0, 0)).size()); // only "Set alarm"
		SDActivity sd = serviceDetail(1, 0);
		shadowOf(sd).clickMenuItem(R.id.show_run_numbers);
		shadowOf(sd).clickMenuItem(R.id.show_vehicle_descriptions);
		// The choice to show run numbers is saved in RemoteConfig.
		assertTrue(RemoteConfig.getBoolean("runNumbers"));
		assertEquals("Run T2-110", text(sd, R.id.status1));
		assertEquals("8 carriages", text(sd, R.id.status2));
		Menu menu = menu(sd);
		// Once run numbers are shown, the menu offers to hide them instead.
		assertNull(menu.findItem(R.id.show_run_numbers));
		shadowOf(sd).clickMenuItem(R.id.hide_run_numbers);
		// With run numbers hidden, the vehicle description moves up into the first status line.
		assertEquals("8 carriages", text(sd, R.id.status1));
	}

	@Test
	public void textMyArrival() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS3");
		SDActivity sd = serviceDetail(0, 0);
		// Telephony is declared before the menu is prepared, and then the text item is present.
		shadowOf(sd.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertNotNull(menu(sd).findItem(R.id.text_message));
		shadowOf(sd).clickMenuItem(R.id.text_message);
		Intent sms = shadowOf(sd).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto with no number, so the user picks the recipient.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("I'm on the 8:10am City Circle from Central, arriving at Wynyard at 8:14am.", sms.getStringExtra("sms_body"));
	}

	@Test
	public void noTextForAServiceThatEndsBeforeTheDestination() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS4");
		SDActivity sd = serviceDetail(0, 0);
		ViewPager pager = sd.findViewById(R.id.timetable_pager);
		// The previous page is a City Circle service to Wynyard, which ends before this trip's
		// destination.
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		assertEquals("City Circle to Wynyard", sd.getTitle());
		shadowOf(sd).clickMenuItem(R.id.text_message);
		// No message screen is started; a dialog explains why instead.
		assertNull(shadowOf(sd).getNextStartedActivity());
		assertEquals("This service does not stop at your destination.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
