/*
 * Checks the map screens reached from the home screen's Maps item: the list of databases, each
 * database's route screen, searching its routes, and one route on the street map along with the
 * location permission. maps and routes rebuild the whole path in every call through Screens.next,
 * so each screen is a fresh, resumed activity. content reads the view a route screen puts in its
 * frame, and its type depends on the database. failures counts log lines to tell whether showing
 * the user's position failed.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelvilio.tripview.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.pelvilio.tripview.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	private static SelectDatabaseActivity maps() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The menu is created into a separate RoboMenu only to check the item's title; the click
		// goes through the shadow's own menu.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Maps", menu.findItem(R.id.maps).getTitle().toString());
		shadowOf(home).clickMenuItem(R.id.maps);
		return next(home, SelectDatabaseActivity.class);
	}

	/** The routes screen of the database listed at position. */
	private static SelectMapActivity routes(int position) {
		SelectDatabaseActivity maps = maps();
		ListView list = maps.findViewById(android.R.id.list);
		// The position is passed as the id too, with no row view.
		list.performItemClick(null, position, position);
		return next(maps, SelectMapActivity.class);
	}

	private static View content(Activity a) {
		// The first child of the frame is the screen's diagram or route list.
		return ((ViewGroup) a.findViewById(R.id.frame)).getChildAt(0);
	}

	private static SearchView search(Activity a) {
		// The search box is the action view of the search item in the menu the screen created.
		return (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.search).getActionView();
	}

	@Test
	public void homeScreenListsTheMapOfEachDatabase() {
		SelectDatabaseActivity maps = maps();
		assertEquals("Maps", maps.getTitle().toString());
		ListView list = maps.findViewById(android.R.id.list);
		// One row per database, in this order, which routes relies on for positions 0, 1 and 2.
		assertEquals(Arrays.asList("Trains", "Buses", "Ferries"), rows(list));
		ImageView icon = list.getAdapter().getView(1, null, list).findViewById(R.id.icon);
		assertEquals(R.drawable.bus, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The icon comes from the bus drawable and has a color filter applied to it.
		assertTrue(icon.getDrawable().getColorFilter() != null);
	}

	@Test
	public void eachDatabaseShowsItsRailDiagramOrRouteList() {
		SelectMapActivity trains = routes(0);
		// Trains show a rail diagram, and their search item is hidden.
		assertTrue(content(trains) instanceof TripPanel);
		assertFalse(shadowOf(trains).getOptionsMenu().findItem(R.id.search).isVisible());

		SelectMapActivity buses = routes(1);
		assertEquals("Buses", buses.getTitle().toString());
		assertTrue(content(buses) instanceof LongLineListView);
		// With submit false the list filters on the query as typed; the heading row stays first.
		search(buses).setQuery("pyrmont", false);
		assertEquals(Arrays.asList("Buses", "Pyrmont Line to Miller St opp Union St", "Pyrmont Line to Harbour St opp Market St"),
				rows((ListView) content(buses)));

		SelectMapActivity ferries = routes(2);
		assertTrue(content(ferries) instanceof RouteListView);
		assertEquals(Arrays.asList("F1", "Manly Ferry to Manly", "F1", "Manly Ferry to Circular Quay"),
				rows((ListView) content(ferries)));
	}

	@Test
	public void aSearchThatMatchesNoRouteEmptiesTheList() {
		SelectMapActivity ferries = routes(2);
		assertTrue(shadowOf(ferries).getOptionsMenu().findItem(R.id.search).isVisible());
		search(ferries).setQuery("glebe", false);
		// No route rows remain, and the adapter reports a count of zero.
		assertEquals(0, ((ListView) content(ferries)).getAdapter().getCount());
	}

	@Test
	public void aRouteShowsItsStopsOnTheStreetMapAndTheUsersPositionOncePermitted() {
		SelectMapActivity buses = routes(1);
		ListView list = (ListView) content(buses);
		// Row 1 is the first route after the Buses heading.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		StreetMapActivity street = next(buses, StreetMapActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Glebe Point Line to Glebe Point Rd at Wigram Rd", street.getTitle().toString());
		// The map is the first child of the content view, and its own first child holds the stop
		// markers.
		ViewGroup map = (ViewGroup) ((ViewGroup) street.findViewById(android.R.id.content)).getChildAt(0);
		map = (ViewGroup) map.getChildAt(0);
		List<String> stops = new ArrayList<>();
		for (int i = 0; i < map.getChildCount(); i++) {
			View marker = map.getChildAt(i);
			stops.add(marker.getContentDescription().toString());
			// Each marker must lie inside the bounds of the map view.
			assertTrue(marker.getLeft() >= 0 && marker.getTop() >= 0 && marker.getRight() <= map.getWidth()
					&& marker.getBottom() <= map.getHeight());
		}
		assertEquals(Arrays.asList("Glebe Point Rd at Wigram Rd", "Harbour St opp Market St", "Harris St near Macarthur St"), stops);

		// Opening the screen asks for fine location; without it, one failure is logged.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(street).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(1, failures());
		// Granting both location permissions and then delivering the result with request code 1
		// leaves the count at 1, so showing the position succeeded this time.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		street.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(1, failures());
		// Runs the screen's low-memory path; the test only requires that it does not throw.
		street.onLowMemory();
	}

	/** How often the map refused to show the user's position. */
	private static long failures() {
		// Counts only lines with this exact tag and message.
		return ShadowLog.getLogsForTag("TripView").stream().filter(l -> l.msg.equals("Failed to enable my location")).count();
	}
}
