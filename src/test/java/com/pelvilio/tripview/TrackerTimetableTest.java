/*
 * Robolectric tests cover the live tracker and a single service's timetable against a local
 * realtime server, with Engine.clock fixed at 08:04 today before each test. The tracker is built
 * from a Route carried in its intent by AppLog.putRoute. It fetches vehicles, draws them as
 * markers on a rail or street map view inside R.id.frame, and moves between the route's journeys
 * with the next menu item. The timetable screen opens on one service by segment path and query
 * index. It hands off to the alarm, SMS and map screens through started intents, which the tests
 * read back in order.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.engine.Engine;
import com.pelvilio.host.Servers;
import com.pelvilio.tdb.QueryNode;
import com.pelvilio.tdb.TDBUtil;
import com.pelvilio.tdb.Time;
import com.pelvilio.tripview.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class TrackerTimetableTest {
	@Before
	public void serveFeedAt0804() throws Exception {
		// Today at 08:04: the 08:00 T1 from Central has left Town Hall.
		Engine.clock = LocalDate.now().atTime(8, 4).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		Servers.start();
	}

	@After
	public void stop() {
		// Puts the clock back to -1 so later tests are not tied to 08:04.
		Engine.clock = -1;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 500 rounds of 10 ms, about 5 s, running main-looper tasks each round so
		// results from background work are delivered. The final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Route route() {
		// Journey 0 is on syd-trains and journey 1 on bus, so the tracker opens as the train
		// tracker and the next item moves it to buses.
		return new Route(new Journey("syd-trains", 0, 3, true), new Journey("bus", 0, 2, true));
	}

	private static TrackerActivity startTracker() {
		Intent intent = new Intent();
		AppLog.putRoute(intent, route());
		return Robolectric.buildActivity(TrackerActivity.class, intent).setup().get();
	}

	private static String status(Activity tracker) {
		return ((TextView) tracker.findViewById(R.id.status)).getText().toString();
	}

	/** As the tracker opens it: at the index of the route's first service that the test accepts. */
	private static TimetableActivity startTimetable(Predicate<QueryNode> service) {
		Route route = route();
		int index = 0;
		// Walks the first journey's query nodes from index 0 until the predicate accepts one. It
		// then opens that index with segment path 0, as the tracker does.
		while (!service.test(route.getJourney("0").getQuery().getNode(index)))
			index++;
		Intent intent = new Intent().putExtra("segment_path", "0").putExtra("query_index", index);
		AppLog.putRoute(intent, route);
		return Robolectric.buildActivity(TimetableActivity.class, intent).setup().get();
	}

	private static List<View> markers(ViewGroup map, String title) {
		List<View> l = new ArrayList<>();
		// Markers are child views told apart by content description, which holds their stop or
		// line title.
		for (int i = 0; i < map.getChildCount(); i++)
			if (title.equals(map.getChildAt(i).getContentDescription()))
				l.add(map.getChildAt(i));
		return l;
	}

	@Test
	public void trackerShowsTheTripsVehiclesAndOpensTheirTimetable() throws Exception {
		TrackerActivity tracker = startTracker();
		await(() -> status(tracker).startsWith("Updated at "));
		assertEquals("Train Tracker", tracker.getTitle());
		ViewGroup frame = tracker.findViewById(R.id.frame);
		RailMapView rail = (RailMapView) frame.getChildAt(0);
		assertEquals(1, markers(rail, "Central").size());
		// The asserts inside run only when the idle below delivers the map.
		rail.getMapAsync(map -> {
			assertEquals(-33.8832, map.a().a.a, 1e-4);
			assertEquals(14, map.a().b, 0);
		});
		shadowOf(Looper.getMainLooper()).idle();
		List<View> vehicles = markers(rail, "T1");
		assertEquals(1, vehicles.size());

		// Clicking the T1 vehicle loads its shape. Once syd-trains_T1_u is registered, clicking
		// the title's parent opens that service's timetable.
		vehicles.get(0).performClick();
		await(() -> ShapeRegistry.instance.get("syd-trains_T1_u") != null);
		((View) rail.findViewById(R.id.title).getParent()).performClick();
		Intent timetable = shadowOf(tracker).getNextStartedActivity();
		assertEquals(TimetableActivity.class.getName(), timetable.getComponent().getClassName());
		Journey journey = AppLog.getRoute(timetable).getJourney(timetable.getStringExtra("segment_path"));
		QueryNode node = journey.getQuery().getNode(timetable.getIntExtra("query_index", -1));
		// The service opened is the one whose source stop time is Time.now() - 4, the 08:00
		// departure seen at 08:04.
		assertEquals(Time.now() - 4, node.getStopTime(node.getSrcIndex()));

		// Navigation item 1 swaps in the street map and stores 1 as trackerMapType.
		tracker.getActionBar().setSelectedNavigationItem(1);
		assertEquals(1, RemoteConfig.getInt("trackerMapType"));
		StreetMapView street = (StreetMapView) frame.getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, markers(street, "T1").size());

		shadowOf(tracker).clickMenuItem(R.id.next);
		assertEquals("Bus Tracker", tracker.getTitle());
		Engine.clock -= 6 * 3600000L; // 2:04am: no bus under way
		// Five seconds in, the timer's progress must lie between 0.3 and 0.4, which fits a refresh
		// period between 12.5 s (5/0.4) and about 16.7 s (5/0.3). Eleven more seconds passes the
		// next refresh, which finds no buses at 2:04.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		double progress = ((TrackerTimerView) tracker.findViewById(R.id.timer)).getProgress();
		assertTrue(progress > 0.3 && progress < 0.4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		await(() -> status(tracker).equals("No buses found."));
	}

	@Test
	public void aFerrysDelayMovesNoTrain() throws Exception {
		// At 8:04 the 8:00 ferry is 3 minutes late and the 8:00 train on time.
		Intent intent = new Intent();
		AppLog.putRoute(intent, new Route(new Journey("syd-trains", 0, 3, true), new Journey("ferry", 0, 2, true)));
		TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class, intent).setup().get();
		await(() -> status(tracker).startsWith("Updated at "));
		ViewGroup frame = tracker.findViewById(R.id.frame);
		// The train view shows no F1 marker; only the ferry tracker, reached with next, shows one.
		assertEquals(0, markers((ViewGroup) frame.getChildAt(0), "F1").size());
		shadowOf(tracker).clickMenuItem(R.id.next);
		assertEquals("Ferry Tracker", tracker.getTitle());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, markers((ViewGroup) frame.getChildAt(0), "F1").size());
	}

	@Test
	public void aFailedFeedIsReported() throws Exception {
		// A realtime URL that fails must end in this status rather than an update time.
		RemoteConfig.setString("realtimeUrl", Servers.start() + "/none");
		TrackerActivity tracker = startTracker();
		await(() -> status(tracker).equals("Failed to contact server"));
	}

	@Test
	public void timetableShowsTheServiceStopsWithRealtimeAndHandsOnToAlarmSmsAndMap() throws Exception {
		// Opens the service whose first stop time is Time.now() - 4, the same one the tracker
		// opened.
		TimetableActivity timetable = startTimetable(node -> node.getStopTime(0) == Time.now() - 4);
		ListView list = timetable.findViewById(android.R.id.list);
		// Realtime labels arrive in the background, so the first row's label is awaited before any
		// rows are checked.
		await(() -> "On Time".equals(row(list, 0, R.id.realtime)));
		assertEquals("T1 Line", timetable.getTitle());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Town Hall", row(list, 1, R.id.name));
		assertEquals("Eddy Ave Platform 1 (Depart)", row(list, 0, R.id.street));
		// The feed marks Town Hall (row 1) as Skipped, while the last stop is On Time.
		assertEquals("Skipped", row(list, 1, R.id.realtime));
		assertEquals("On Time", row(list, 3, R.id.realtime));
		View first = list.getAdapter().getView(0, null, list), third = list.getAdapter().getView(2, null, list);
		// The first row is bold, and its margin uses the darkened line colour. The third row uses
		// the plain colour with full alpha: 0xFF in front of 0xF6891F.
		assertEquals(Typeface.BOLD, ((TextView) first.findViewById(R.id.name)).getTypeface().getStyle());
		assertEquals(TDBUtil.darkenRGB(0xF6891F), ((ColorDrawable) first.findViewById(R.id.margin).getBackground()).getColor());
		assertEquals(0xFFF6891F, ((ColorDrawable) third.findViewById(R.id.margin).getBackground()).getColor());

		// Next followed by previous returns to the same service, whose title shows its note.
		shadowOf(timetable).clickMenuItem(R.id.next);
		shadowOf(timetable).clickMenuItem(R.id.previous);
		assertEquals("Air conditioned 8 car service", ((TextView) timetable.findViewById(R.id.title)).getText().toString());

		shadowOf(timetable).clickMenuItem(R.id.set_alarm);
		Intent alarm = shadowOf(timetable).getNextStartedActivity();
		assertEquals(AlarmEditActivity.class.getName(), alarm.getComponent().getClassName());
		Map<?, ?> data = (Map<?, ?>) alarm.getSerializableExtra("data");
		// The alarm screen gets a map whose db, line, src, dst, start and day fields are joined
		// with spaces. Start 480 is 8 × 60, the 08:00 departure in minutes from midnight.
		assertEquals("syd-trains T1:0 RS1 RS4 480 " + Engine.midnight(Engine.now()), data.get("db") + " " + data.get("line")
				+ " " + data.get("src") + " " + data.get("dst") + " " + data.get("start") + " " + data.get("day"));

		shadowOf(timetable).clickMenuItem(R.id.text_message);
		String sms = shadowOf(timetable).getNextStartedActivity().getStringExtra("sms_body");
		// The SMS names the destination and the time Time.now() + 5, formatted as the screen
		// formats times.
		assertEquals("I will be at Milsons Point at " + Time.format(timetable, Time.now() + 5, 0) + ".", sms);

		// Clicking a stop row opens the street map screen by class name, with the database, line
		// direction and title as extras.
		list.performItemClick(first, 0, 0);
		Intent map = shadowOf(timetable).getNextStartedActivity();
		assertEquals("com.pelvilio.tripview.StreetMapActivity", map.getComponent().getClassName());
		assertEquals("syd-trains T1:0 North Shore Line", map.getStringExtra("database") + " "
				+ map.getStringExtra("linedir") + " " + map.getStringExtra("title"));

		// An arrival alarm set through the alarm screen marks the destination and is offered for viewing.
		AlarmEditActivity edit = Robolectric.buildActivity(AlarmEditActivity.class, alarm).setup().get();
		// Tab 1 is selected before Done.
		edit.getActionBar().selectTab(edit.getActionBar().getTabAt(1));
		shadowOf(edit).clickMenuItem(R.id.done);
		shadowOf(edit).clearNextStartedActivities(); // what the alarm screen itself opened
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.alarm).getVisibility());
		// invalidateOptionsMenu and idle rebuild the menu, so the swapped alarm items can be read.
		timetable.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(timetable).getOptionsMenu();
		assertTrue(menu.findItem(R.id.view_alarm) != null && menu.findItem(R.id.set_alarm) == null);
		shadowOf(timetable).clickMenuItem(R.id.view_alarm);
		assertEquals(AlarmViewActivity.class.getName(), shadowOf(timetable).getNextStartedActivity().getComponent().getClassName());

		// Another service's alarm (the next T1) replaces it once the user continues.
		shadowOf(timetable).clickMenuItem(R.id.next);
		shadowOf(timetable).clickMenuItem(R.id.next);
		shadowOf(timetable).clickMenuItem(R.id.set_alarm);
		AlertDialog existing = ShadowAlertDialog.getLatestAlertDialog();
		// The Existing Alarm dialog must appear; only its positive button leads on to the alarm
		// editor.
		assertEquals("Existing Alarm", shadowOf(existing).getTitle());
		existing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlarmEditActivity.class.getName(), shadowOf(timetable).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAlarmIsRefusedForAServiceThatMissesTheDestination() {
		// A destination index of -1 means the service misses the destination. set_alarm then shows
		// a refusal and starts nothing.
		TimetableActivity timetable = startTimetable(node -> node.getDstIndex() == -1);
		shadowOf(timetable).clickMenuItem(R.id.set_alarm);
		assertEquals("This service does not stop at your destination. Alarms are not supported for this service.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(timetable).getNextStartedActivity());
	}

	private static String row(ListView list, int position, int id) {
		// Builds the row afresh through the adapter so it reflects current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
