/*
 * Robolectric tests of trip alarms, all run with Engine.clock pinned to a weekday morning and fine
 * and coarse location already granted. serviceDetail goes from the home screen through the trip
 * summary to the service detail for the 8:15 train and stores it in sd. edit and setAlarm work on
 * sd, so serviceDetail must run before them, as setAlarm does itself. The tests cover the alarm
 * text, replacing an alarm from another train, rejecting a time that has passed, viewing and
 * deleting an alarm, a timed alarm firing through AlarmManager into a notification, and a distance
 * alarm firing from AlarmLocationService on location updates.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelvilio.tripview.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.pelvilio.engine.Engine;
import com.pelvilio.tripview.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * The same application instance is used to reach system services, shadows and the package
	 * manager in every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Written by serviceDetail; edit reads it to open the alarm editor, so it is null until
	 * serviceDetail has run in the current test.
	 */
	private SDActivity sd;

	@Before
	public void at0802() {
		// The expected texts rely on the clock reading 8:02: an 8:19 alarm is "In 17 min", and
		// adding 8 minutes gives 8:10.
		Engine.clock = weekdayMorning();
		// as the user allows it when the alarm editor asks
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void unpin() {
		// Every test pins or advances Engine.clock, so it is put back to -1 to keep that time out
		// of other tests.
		Engine.clock = -1;
	}

	/** The service detail of the next train from Central to Milsons Point (8:15), from the home screen. */
	private SDActivity serviceDetail() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS4");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // where the list keeps its selection
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ListView) home.findViewById(android.R.id.list)).performItemClick(0);
		Activity summary = next(home);
		ListView list = summary.findViewById(android.R.id.list);
		idle();
		// Touch mode is turned off before the click, after the list has settled with its
		// selection.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		// The first visible position is clicked rather than 0, so the click hits whichever row the
		// list shows first after settling.
		list.performItemClick(null, list.getFirstVisiblePosition(), 0);
		// The activity is kept in sd as well as returned, for the edit helper and for later menu
		// checks.
		return sd = (SDActivity) next(summary);
	}

	/** The alarm editor opened on the service detail, set to those choices. */
	private AlarmEditActivity edit(boolean arrival, int time, int distance) {
		// time and distance are spinner positions, not minutes or metres. From the assertions,
		// time 0 is at the event, 3 is 5 min before and 4 is 10 min before (8:05 for the 8:15),
		// and distance 0 is off, 1 is 250 m and 2 is 500 m. The arrival tab is index 1 and
		// departure is index 0.
		shadowOf(sd).clickMenuItem(R.id.set_alarm);
		AlarmEditActivity edit = (AlarmEditActivity) next(sd);
		edit.getActionBar().selectTab(edit.getActionBar().getTabAt(arrival ? 1 : 0));
		((Spinner) edit.findViewById(R.id.time_spinner)).setSelection(time);
		((Spinner) edit.findViewById(R.id.distance_spinner)).setSelection(distance);
		idle();
		return edit;
	}

	/** The alarm screen after the alarm is set on the next train. */
	private AlarmViewActivity setAlarm(boolean arrival, int time, int distance) {
		serviceDetail();
		AlarmEditActivity edit = edit(arrival, time, distance);
		// Pressing done on the editor opens AlarmViewActivity, which is returned.
		shadowOf(edit).clickMenuItem(R.id.done);
		return (AlarmViewActivity) next(edit);
	}

	@Test
	public void anAlarmIsSetOnAServiceAndReplacedFromAnother() {
		serviceDetail();
		// Before any alarm exists, the service detail offers no view_alarm item.
		assertNull(menu(sd).findItem(R.id.view_alarm));
		AlarmEditActivity edit = edit(true, 3, 2);
		// With arrival at Milsons Point at 8:24 and time position 3, the alarm text reads 5 min
		// before arrival, plus the 500 m distance from position 2.
		assertEquals("Alarm 5 min before arrival at Milsons Point (8:24am) or within 500 m of it, on the 8:15am North Shore Line"
				+ " to Milsons Point.\n\nNote that the distance alarm will use extra battery, so please use it with care.",
				text(edit, R.id.description));
		shadowOf(edit).clickMenuItem(R.id.done);
		AlarmViewActivity view = (AlarmViewActivity) next(edit);
		assertTrue(edit.isFinishing());
		// 8:24 minus 5 min is 8:19, and 8:19 minus the pinned 8:02 is 17 min. No location has
		// arrived yet, so the distance line is still waiting.
		assertEquals("Scheduled 8:24am Alarm at 8:19am In 17 min Alarm within 500 m Waiting for your location",
				text(view, R.id.scheduled_time) + " " + text(view, R.id.alarm_time) + " " + text(view, R.id.remaining_time)
				+ " " + text(view, R.id.alarm_distance) + " " + text(view, R.id.remaining_distance));
		// A service that holds the alarm no longer offers set_alarm.
		assertNull(menu(sd).findItem(R.id.set_alarm));

		// the next train offers an alarm that replaces this one
		ViewPager pager = sd.findViewById(R.id.timetable_pager);
		// Moving the pager one page on shows the next train, which does not hold the alarm and so
		// offers set_alarm again.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertNotNull(menu(sd).findItem(R.id.set_alarm));
		shadowOf(sd).clickMenuItem(R.id.set_alarm);
		// Setting a second alarm first raises the Existing Alarm prompt. Confirming it opens the
		// editor for the next train, whose default text is the departure alarm at 8:30.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Existing Alarm", shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(text(next(sd), R.id.description).startsWith("Alarm at departure from Central (8:30am)"));
		// Going back to the first train shows no view_alarm: confirming the prompt removed its
		// alarm even though the new one was never saved.
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		assertNull(menu(sd).findItem(R.id.view_alarm));
	}

	@Test
	public void anAlarmWhoseTimeHasPassedIsInvalid() {
		Engine.clock += 8 * 60000; // 8:10: ten minutes before the 8:15 has passed
		serviceDetail();
		// Time position 4 is 10 min before departure, so 8:05, which is already past at 8:10.
		AlarmEditActivity edit = edit(false, 4, 0);
		shadowOf(edit).clickMenuItem(R.id.done);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid Alarm", shadowOf(dialog).getTitle().toString());
		assertEquals("The alarm time, 8:05am, has already passed.", shadowOf(dialog).getMessage().toString());
		// The rejected alarm starts no activity and leaves the service detail without view_alarm.
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertNull(menu(sd).findItem(R.id.view_alarm));
	}

	@Test
	public void theAlarmIsViewedAndDeleted() {
		// A departure alarm at the event time with no distance, so the distance panel is expected
		// to be gone.
		setAlarm(false, 0, 0);
		shadowOf(sd).clickMenuItem(R.id.view_alarm);
		AlarmViewActivity view = (AlarmViewActivity) next(sd);
		assertEquals("Alarm at departure from Central (8:15am), on the 8:15am North Shore Line to Milsons Point.", text(view, R.id.title));
		assertEquals(View.GONE, view.findViewById(R.id.distance_panel).getVisibility());
		shadowOf(view).clickMenuItem(R.id.delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Alarm", shadowOf(dialog).getTitle().toString());
		// Confirming the delete closes the view, and the service detail offers set_alarm again
		// instead of view_alarm.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(view.isFinishing());
		assertNull(menu(sd).findItem(R.id.view_alarm));
		assertNotNull(menu(sd).findItem(R.id.set_alarm));
	}

	@Test
	public void cancellingTheDeleteKeepsTheAlarm() {
		AlarmViewActivity view = setAlarm(false, 0, 0);
		shadowOf(view).clickMenuItem(R.id.delete);
		// The negative button cancels, so the view stays open with its delete item and the alarm
		// remains.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(view.isFinishing());
		assertNotNull(menu(view).findItem(R.id.delete));
		assertNotNull(menu(sd).findItem(R.id.view_alarm));
		ListView home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.list);
		// A freshly built home screen shows the alarm icon on its first row while the alarm
		// exists.
		assertEquals(View.VISIBLE, home.getAdapter().getView(0, null, home).findViewById(R.id.alarm).getVisibility());
	}

	@Test
	public void theAlarmGoesOffAtItsTime() {
		AlarmViewActivity view = setAlarm(false, 3, 0); // 5 min before the 8:15: 8:10
		idle();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, due.type);
		// The alarm at 8:10 is 8 min after the pinned 8:02, or 480,000 ms after now. The 2000 ms
		// tolerance covers time that passes during the test.
		assertEquals(System.currentTimeMillis() + 8 * 60000, due.triggerAtTime, 2000);
		assertEquals("com.pelvilio.tripview.ACTION_ALARM", shadowOf(due.operation).getSavedIntent().getAction());
		ComponentName receiver = new ComponentName(app, AlarmReceiver.class);
		// AlarmReceiver is enabled while an alarm is pending and, as checked below, disabled after
		// it fires.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

		// The clock is moved to 8:10 before the alarm fires, so the app sees the alarm's time as
		// reached.
		Engine.clock += 8 * 60000;
		alarms.fireAlarm(due);
		idle();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The fired alarm is posted as notification id 2 on alarm_channel, whose sound must point
		// to the bellalert raw resource.
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("alarm_channel", n.getChannelId());
		assertEquals("Alarm 5 min before departure from Central (8:15am), on the 8:15am North Shore Line to Milsons Point.",
				n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(nm.getNotificationChannel("alarm_channel").getSound().toString().endsWith("/" + R.raw.bellalert));
		// the alarm is gone: the alarm screen shows its hint, no system alarm is left, the receiver is off
		assertEquals(View.VISIBLE, view.findViewById(R.id.hint).getVisibility());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

		// a new alarm shows its time and distance again on that screen
		shadowOf(edit(true, 0, 1)).clickMenuItem(R.id.done);
		idle();
		assertEquals(View.VISIBLE, view.findViewById(R.id.time_panel).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.distance_panel).getVisibility());
	}

	private static Location at(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Both timestamps are set to now; a Location left without them would carry zero times.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void aDistanceAlarmGoesOffNearTheStop() {
		AlarmViewActivity view = setAlarm(true, 0, 1); // at arrival, or within 250 m of Milsons Point
		// Robolectric only records the start request for the service, so the service is then built
		// and created by hand from that same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmLocationService.class.getName(), started.getComponent().getClassName());
		AlarmLocationService service = Robolectric.buildService(AlarmLocationService.class, started).create().get();
		assertEquals("Distance-based alarm active",
				shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).simulateLocation(at(-33.8657, 151.2058)); // at Wynyard
		idle();
		// The distance left from Wynyard to Milsons Point is shown as 2.3 km, so the text is
		// rounded to one decimal place in kilometres.
		assertEquals("2.3 km to go", text(view, R.id.remaining_distance));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the service asks for a fix every 10 s
		shadowOf(locations).simulateLocation(at(-33.8475, 151.2115)); // 160 m short of Milsons Point
		idle();
		// Coming within the 250 m limit fires the alarm as notification id 2, the same id a timed
		// alarm uses.
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));
		assertEquals(View.VISIBLE, view.findViewById(R.id.hint).getVisibility());
		// After firing, the location service is stopped, so no further fixes are requested.
		assertEquals(AlarmLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
