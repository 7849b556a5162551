/*
 * Drives the trip summary, connection and service-alert screens under Robolectric with the engine
 * clock pinned, and reads what each screen shows as one string of its visible texts. Rows are
 * built fresh from each list's adapter after the main looper is idled, so assertions see the
 * adapter's current data rather than recycled views. Alert tests start the local servers first and
 * poll with waitFor until the asynchronous fetch has updated the screen. Activities are chained by
 * checking the intent each screen started and building the next screen from it.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelvilio.tripview.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.engine.Engine;
import com.pelvilio.host.Servers;
import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.QueryInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
	@Before
	public void at0802ByTouch() {
		// Touch mode is set before any activity is built, so views behave as they do under a
		// finger rather than a keyboard.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Every expected minute count and time below is measured from this clock; the alerts
		// screen shows it as "Updated 8:02am".
		Engine.clock = weekdayMorning();
	}

	@After
	public void tearDown() {
		// Engine.clock is static, so the pinned time is replaced here to keep it from carrying
		// into other tests.
		Engine.clock = -1;
	}

	/**
	 * Walks the tree depth first and appends each visible TextView that has text, separated by
	 * "|"; hidden and empty views are skipped, so a row reads like "8|min|8:10am|Central...".
	 */
	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0)
			out.append(out.length() == 0 ? "" : "|").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Idles the main looper so posted adapter updates land first, then asks the adapter for a new
	 * view at position i with no view to reuse.
	 */
	private static View row(Activity a, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = a.findViewById(android.R.id.list);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.toString();
	}

	/** The saved trip, opened from the home screen. */
	private static SummaryActivity tripFromHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ListView) home.findViewById(android.R.id.list)).performItemClick(0);
		SummaryActivity summary = next(home, SummaryActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return summary;
	}

	/** Central to Town Hall, then on to Milsons Point, opened from the home screen. */
	private static SummaryActivity twoLegTrip() {
		TestTrips.saveTrip("syd-trains", "RS1", "RS2").legs.add(TestTrips.leg("syd-trains", "RS2", "RS4"));
		return tripFromHome();
	}

	/**
	 * The summary list is not assumed to start at position 0; its first visible row is taken as
	 * the next journey.
	 */
	private static int firstShown(Activity a) {
		return ((ListView) a.findViewById(android.R.id.list)).getFirstVisiblePosition();
	}

	/** The trip's next journey, tapped. */
	private static ConnectActivity connections(SummaryActivity summary) {
		((ListView) summary.findViewById(android.R.id.list)).performItemClick(null, firstShown(summary), 0);
		return next(summary, ConnectActivity.class);
	}

	private static ServiceInfoActivity alertsFromHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.alerts);
		return next(home, ServiceInfoActivity.class);
	}

	/**
	 * Empty while the overlay is hidden, which is what the waitFor calls use to tell that loading
	 * has finished.
	 */
	private static String status(Activity a) {
		return a.findViewById(R.id.overlay).getVisibility() == View.VISIBLE ? text(a.findViewById(R.id.overlay)) : "";
	}

	@Test
	public void browseTheConnectionsOfATwoLegTrip() {
		ConnectActivity connect = connections(twoLegTrip());
		assertEquals("Milsons Point", ReflectionHelpers.getField(connect.getActionBar().getCustomView(), "bottomText"));
		// The 8 is the 8:10am departure less the 8:02am clock; the second row's 6 min wait is its
		// 8:18am departure less the first leg's 8:12am arrival.
		assertEquals("8|min|8:10am|Central|8:12am|Town Hall|City Circle to Wynyard|Platform 1", text(row(connect, 0)));
		assertEquals("6|min\nwait|8:18am|Town Hall|8:24am|Milsons Point|North Shore Line to Milsons Point|Platform 2",
				text(row(connect, 1)));

		// Next on the first leg moves it to the 8:15am service, 13 minutes out; arriving 8:18am,
		// it leaves a 0 minute wait for the second leg's 8:18am.
		row(connect, 0).findViewById(R.id.next).performClick();
		assertTrue(text(row(connect, 0)).startsWith("13|min|8:15am|Central|8:18am"));
		assertTrue(text(row(connect, 1)).startsWith("0|min\nwait|8:18am"));
		// Next on the second leg moves only that leg, to 8:33am, a 15 minute wait, and leaves the
		// first leg alone.
		row(connect, 1).findViewById(R.id.next).performClick();
		assertTrue(text(row(connect, 0)).startsWith("13|min|8:15am"));
		assertTrue(text(row(connect, 1)).startsWith("15|min\nwait|8:33am"));

		// Display mode replaces the leading minute counts with clock times.
		shadowOf(connect).clickMenuItem(R.id.display_mode);
		assertTrue(text(row(connect, 1)).startsWith("8:33am|8:33am|Town Hall"));

		ListView list = connect.findViewById(android.R.id.list);
		// Tapping the second leg's row starts the stop-detail screen for that leg, with its query
		// in a serialized QueryInfo extra.
		list.performItemClick(null, 1, 1);
		Intent sd = shadowOf(connect).getNextStartedActivity();
		assertEquals(SDActivity.class.getName(), sd.getComponent().getClassName());
		Map<?, ?> info = ((QueryInfo) sd.getSerializableExtra("query_info")).values;
		assertEquals("RS2 T1:0 510", info.get("src") + " " + info.get("line") + " " + info.get("start"));
	}

	@Test
	public void aTripsAlertShowsOnItsBannerRowsAndConnections() throws Exception {
		// Starts the local servers that the alert fetch reads from; the banner and icons appear
		// only once that fetch returns, hence the waitFor.
		Servers.start();
		SummaryActivity summary = twoLegTrip();
		waitFor(() -> summary.findViewById(R.id.alert_icon) != null);
		// The banner is the root's first child and reads as the alert's title and text, joined as
		// a row would be.
		View banner = ((ViewGroup) summary.findViewById(R.id.root)).getChildAt(0);
		assertEquals("Trackwork|Buses replace trains after 10pm.", text(banner));

		// the row's alert icon, where it is drawn
		View row = row(summary, firstShown(summary));
		// The touch goes straight to the row, not through the list; a down at the icon centre
		// alone starts the alert screen, querying both lines of the trip.
		Rect icon = drawnAlertIcon(row, 1080);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY(), 0));
		Intent intent = shadowOf(summary).getNextStartedActivity();
		assertEquals("syd-trains/T2 syd-trains/T1", ((Map<?, ?>) intent.getSerializableExtra("alert_query")).get("lines"));

		// In the connections only the second leg's row shows the alert button, and its query names
		// just that leg's line.
		ConnectActivity connect = connections(summary);
		assertEquals(View.GONE, row(connect, 0).findViewById(R.id.alert).getVisibility());
		row(connect, 1).findViewById(R.id.alert).performClick();
		intent = shadowOf(connect).getNextStartedActivity();
		assertEquals("syd-trains/T1", ((Map<?, ?>) intent.getSerializableExtra("alert_query")).get("lines"));

		// Opened from the banner, the alert screen shows that one alert without tabs, unlike the
		// screen opened from home.
		banner.performClick();
		ServiceInfoActivity info = next(summary, ServiceInfoActivity.class);
		assertEquals(0, info.getActionBar().getTabCount());
		assertEquals(1, ((ListView) info.findViewById(android.R.id.list)).getCount());
		assertEquals("Trackwork|15 Jun|Buses replace trains after 10pm.", text(row(info, 0)));
	}

	/**
	 * Measures at an exact width with unspecified height, then lays out and draws onto a bitmap,
	 * so the bounds of the row's private alertIcon drawable are read only after a full pass at
	 * that width.
	 */
	private static Rect drawnAlertIcon(View row, int width) {
		row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, width, row.getMeasuredHeight());
		row.draw(new Canvas(Bitmap.createBitmap(width, row.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
		return ((Drawable) ReflectionHelpers.getField(row, "alertIcon")).getBounds();
	}

	@Test
	public void aReusedRowWithoutAnAlertTakesNoTapWhereItsIconWas() throws Exception {
		Servers.start();
		TestTrips.saveTrip("syd-trains", "RS1", "RS2");
		SummaryActivity summary = tripFromHome();
		waitFor(() -> summary.findViewById(R.id.alert_icon) != null);
		ListView list = summary.findViewById(android.R.id.list);
		int i = firstShown(summary); // the 8:10 City Circle, then the 8:15 North Shore Line, which has the alert
		// The row with the alert is bound first so its icon gets bounds; the same view is then
		// rebound to the row without an alert, as the list does when it recycles views.
		View row = list.getAdapter().getView(i + 1, null, list);
		Rect icon = drawnAlertIcon(row, 1080);

		// the view reused for the City Circle row
		list.getAdapter().getView(i, row, list);
		// A touch where the icon used to be must start nothing.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY(), 0));
		assertNull(shadowOf(summary).getNextStartedActivity());
	}

	@Test
	public void allServiceAlertsFromTheHomeScreen() throws Exception {
		Servers.start();
		// Opened from the home menu, the alerts screen has one tab per mode.
		ServiceInfoActivity info = alertsFromHome();
		assertEquals(3, info.getActionBar().getTabCount());
		waitFor(() -> status(info).isEmpty());
		assertEquals("Trackwork|15 Jun|Buses replace trains after 10pm.", text(row(info, 0)));
		assertEquals("Updated 8:02am", info.getActionBar().getSubtitle());
		((ListView) info.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		assertNull(shadowOf(info).getNextStartedActivity()); // no page

		// Selecting the third tab shows the ferry alerts and stores the choice as svinfoMode 2,
		// the value the ferry test sets directly.
		info.getActionBar().selectTab(info.getActionBar().getTabAt(2));
		assertEquals("Large swell|16 Jun|Services may be cancelled at short notice.", text(row(info, 1)));
		assertEquals(2, RemoteConfig.getInt("svinfoMode"));

		// Five minutes on the clock, 300000 ms, so a refresh should change the subtitle from
		// 8:02am to 8:07am.
		Engine.clock += 5 * 60000;
		shadowOf(info).clickMenuItem(R.id.refresh);
		waitFor(() -> "Updated 8:07am".equals(info.getActionBar().getSubtitle()));
	}

	@Test
	public void aFailedRefreshSaysRequestFailed() throws Exception {
		String server = Servers.start();
		ServiceInfoActivity info = alertsFromHome();
		waitFor(() -> status(info).isEmpty());
		// Points alertUrl at another path on the same server, where the next refresh is expected
		// to fail.
		RemoteConfig.setString("alertUrl", server + "/none");
		shadowOf(info).clickMenuItem(R.id.refresh);
		// The overlay shows the request at once, before any reply, and the earlier alert stays
		// listed after the failure dialog.
		assertEquals("Requesting Service Information", status(info));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Request Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Trackwork|15 Jun|Buses replace trains after 10pm.", text(row(info, 0)));
	}

	@Test
	public void aQueryWithNoAlertsSaysSo() throws Exception {
		Servers.start();
		// Set before the screen opens, so its first query is for buses, which the servers answer
		// with no alerts.
		RemoteConfig.setInt("svinfoMode", 1); // Buses
		ServiceInfoActivity info = alertsFromHome();
		waitFor(() -> status(info).equals("No Service Information Found."));
	}

	@Test
	public void anAlertWithAPageOpensIt() throws Exception {
		// The ferry alert links to this page on the local server; tapping the alert opens
		// WebActivity loading that URL.
		String page = Servers.start() + "/wharf-works.html";
		RemoteConfig.setInt("svinfoMode", 2); // Ferries
		ServiceInfoActivity info = alertsFromHome();
		waitFor(() -> status(info).isEmpty());
		((ListView) info.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		WebActivity web = next(info, WebActivity.class);
		assertEquals("Service Information", web.getTitle().toString());
		WebView view = web.findViewById(R.id.web);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());

		WebViewClient client = shadowOf(view).getWebViewClient();
		// Links followed inside the page are not loaded in place: the client returns true and
		// starts an ACTION_VIEW intent for them instead.
		assertTrue(client.shouldOverrideUrlLoading(view, page + "/map"));
		Intent link = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + page + "/map", link.getAction() + " " + link.getData());
		// The error is reported before the page finishes, and the overlay still shows it, with the
		// error's description, after the finish.
		client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "connection refused", page);
		client.onPageFinished(view, page);
		assertEquals("Failed to retrieve service information: connection refused", status(web));
	}
}
