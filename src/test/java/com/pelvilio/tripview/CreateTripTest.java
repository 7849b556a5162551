/*
 * Walks trip and folder creation through the real activities, from the home menu through
 * NewTripActivity, one or more BuildTripActivity picker steps and EditTripActivity, asserting what
 * each one lists. The test keeps its own back stack: screens and intents are parallel lists, and
 * each intent is the one that started the screen at the same index. next starts whatever the top
 * screen asked for and pushes it, while unwind pops finishing screens and hands their results
 * down, so a flow must call unwind after a screen finishes. Some tests start one picker step
 * directly with build, using RemoteConfig's buildSegId to choose which picker view it shows.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.pelvilio.tripview.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateTripTest {
	/** The open screens, each with the intent that started it. */
	private final List<Activity> screens = new ArrayList<>();
	private final List<Intent> intents = new ArrayList<>();

	@After
	public void tearDown() {
		// The ad controller's instance outlives a test unless it is cleared here.
		InterstitialAdController.clearInstance();
	}

	private MainActivity home(Intent intent) {
		// Every flow starts with this screen at the bottom of the stack, and unwind never pops it.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		screens.add(home);
		intents.add(intent);
		return home;
	}

	private Activity top() {
		return screens.get(screens.size() - 1);
	}

	/** Starts the screen the top one asked for. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T next(Class<T> cls) {
		// Fails unless the top screen started an activity of the given class; building the next
		// screen from that same intent gives it the extras the app passed.
		Intent intent = shadowOf(top()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		screens.add(a);
		intents.add(intent);
		return a;
	}

	/** Hands each finished screen's result to the one below it, as Android does. */
	private void unwind() {
		// Stops at the first screen still open, or at the last one left. Each pass delivers the
		// popped screen's code and data to the screen below, with the intent that started it, so a
		// chain of steps that finish on each other's results collapses in one call; after a trip
		// is confirmed from home, only the home screen remains.
		while (screens.size() > 1 && top().isFinishing()) {
			Activity done = screens.remove(screens.size() - 1);
			shadowOf(top()).receiveResult(intents.remove(intents.size() - 1), shadowOf(done).getResultCode(),
					shadowOf(done).getResultIntent());
		}
	}

	private static void click(ListView list, String text) {
		// Builds every row afresh and clicks the first whose texts include text as a whole string;
		// "Routes" is listed three times, so the one under Trains is picked. Fails the test when
		// no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			List<String> t = new ArrayList<>();
			texts(v, t);
			if (t.contains(text)) {
				list.performItemClick(v, i, i);
				return;
			}
		}
		fail(text + " is not listed");
	}

	private static View picker(Activity build) {
		// The picker is the first child of the step's frame; the tests find a list, a
		// SuburbListView, a DistanceListView, a TripPanel or a StopMapView there.
		return ((ViewGroup) build.findViewById(R.id.frame)).getChildAt(0);
	}

	private static ListView step(Activity build) {
		// Only for steps whose picker is a ListView; the cast fails for the map pickers.
		return (ListView) picker(build);
	}

	private static ListView list(Activity a) {
		return a.findViewById(android.R.id.list);
	}

	private NewTripActivity newTrip() {
		shadowOf(top()).clickMenuItem(R.id.new_trip);
		return next(NewTripActivity.class);
	}

	/** Picks in the list of the top step, which then opens the next. */
	private BuildTripActivity pick(String text) {
		// NewTripActivity lists its choices in the standard list, while build steps list them in
		// their picker; either way the click must start a BuildTripActivity.
		if (top() instanceof NewTripActivity)
			click(list(top()), text);
		else
			click(step(top()), text);
		return next(BuildTripActivity.class);
	}

	private void confirm() {
		// The title check makes sure the top screen is the confirm step before done is pressed.
		assertEquals("Confirm Trip", top().getTitle().toString());
		shadowOf(top()).clickMenuItem(R.id.done);
		unwind();
	}

	/** A picker step, started with the extras its callers (NewTripActivity, the step before) pass. */
	private BuildTripActivity build(String db, int state, String src) {
		// Started directly rather than through next, so a test can reach one step with a chosen
		// state and source stop.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildTripActivity.class)
				.putExtra("database", db).putExtra("state", state).putExtra("group_id", "").putExtra("src_location", src);
		BuildTripActivity b = Robolectric.buildActivity(BuildTripActivity.class, intent).setup().get();
		screens.add(b);
		intents.add(intent);
		return b;
	}

	@Test
	public void homeScreenOpensTheListOfWhatCanBeBuilt() {
		home(new Intent());
		NewTripActivity newTrip = newTrip();
		// The first eleven rows give each mode's header and its choices; the three "Routes"
		// entries are why click takes the first match.
		assertEquals(Arrays.asList("Trains", "Stations", "Routes", "Buses", "Stops", "Suburbs", "Routes", "Ferries",
				"Wharves", "Routes", "Timetables"), rows(list(newTrip)).subList(0, 11));
		assertTrue(rows(list(newTrip)).contains("3 timetables"));
		// The new folder item shows on the top-level new trip screen; inside a folder it is
		// absent.
		assertTrue(shadowOf(newTrip).getOptionsMenu().findItem(R.id.new_folder).isVisible());
	}

	@Test
	public void stationsPickedByNameWithSearchAreConfirmedAndSaved() {
		MainActivity home = home(new Intent());
		newTrip();
		BuildTripActivity from = pick("Stations");
		assertEquals("From Station", from.getTitle().toString());
		SearchView search = (SearchView) shadowOf(from).getOptionsMenu().findItem(R.id.search).getActionView();
		// The trailing space in "wyn " still matches Wynyard, and an empty query brings back all
		// four stations.
		search.setQuery("wyn ", false);
		assertEquals(Arrays.asList("Wynyard"), rows(step(from)));
		search.setQuery("", false);
		assertEquals(Arrays.asList("Central", "Milsons Point", "Town Hall", "Wynyard"), rows(step(from)));
		BuildTripActivity to = pick("Central");
		assertEquals("To Station", to.getTitle().toString());
		click(step(to), "Wynyard");
		EditTripActivity edit = next(EditTripActivity.class);
		// The edit screen lists the pair with "All lines" between them.
		assertEquals(Arrays.asList("Central", "All lines", "Wynyard"), rows(list(edit)).subList(0, 3));
		confirm();
		// The whole chain has unwound back to home, which then lists the new trip.
		assertEquals(1, screens.size());
		assertEquals(Arrays.asList("Central", "Wynyard"), rows(list(home)).subList(0, 2));
	}

	@Test
	public void aRouteAndThenItsStopsMakeATrip() {
		home(new Intent());
		newTrip();
		// Picking "Routes" takes the first entry, the train routes, and each of its rows gives a
		// line and its direction.
		assertEquals("Select Route", pick("Routes").getTitle().toString());
		assertEquals(Arrays.asList("T1", "North Shore Line to Milsons Point", "T1", "North Shore Line to Central", "T2",
				"City Circle to Wynyard", "T2", "City Circle to Central"), rows(step(top())));
		assertEquals(Arrays.asList("Central", "Milsons Point", "Town Hall", "Wynyard"),
				rows(step(pick("North Shore Line to Milsons Point"))));
		assertEquals(Arrays.asList("Milsons Point", "Wynyard"), rows(step(pick("Town Hall"))));
		click(step(top()), "Milsons Point");
		next(EditTripActivity.class);
		confirm();
		assertEquals(1, list(top()).getAdapter().getCount());
	}

	@Test
	public void suburbsThenTheirStreetStopsMakeATrip() {
		home(new Intent());
		newTrip();
		assertEquals(Arrays.asList("Glebe", "Haymarket", "Pyrmont", "Ultimo"), rows(step(pick("Suburbs"))));
		// The suburb chosen as the start is left out of the destination suburbs.
		assertEquals(Arrays.asList("Glebe", "Pyrmont", "Ultimo"), rows(step(pick("Haymarket"))));
		BuildTripActivity from = pick("Glebe");
		// Choosing both suburbs opens a SuburbListView, whose rows give a suburb, a stop and a
		// route.
		assertTrue(picker(from) instanceof SuburbListView);
		assertEquals(Arrays.asList("Haymarket", "Harbour St opp Market St", "B1"), rows(step(from)));
		assertEquals(Arrays.asList("Glebe", "Glebe Point Rd at Wigram Rd", "B3"), rows(step(pick("Harbour St opp Market St"))));
		click(step(top()), "Glebe Point Rd at Wigram Rd");
		next(EditTripActivity.class);
		confirm();
		assertEquals(1, list(top()).getAdapter().getCount());
	}

	@Test
	public void stopsByDistanceFromTheUsersLocation() {
		// The location fix is put in the shadow LocationManager, with permissions granted, before
		// the step is built, so the stops can be measured from it as soon as the screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-33.8660);
		here.setLongitude(151.2060);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// buildSegId 3 makes the step open on its distance list.
		RemoteConfig.setInt("buildSegId", 3);
		BuildTripActivity from = build("syd-trains", 102, null);
		assertTrue(picker(from) instanceof DistanceListView);
		// resumed once, with the screen
		assertEquals(1, ShadowLog.getLogsForTag("TripView").stream()
				.filter(l -> l.msg.equals("Resuming distance updates")).count());
		// Stops are listed nearest first, each followed by its distance in metres or kilometres.
		assertEquals(Arrays.asList("Wynyard", "40 m", "Town Hall", "800 m", "Central", "1.9 km", "Milsons Point", "2.3 km"),
				rows(step(from)));
	}

	@Test
	public void aStationTappedOnTheRailDiagramIsPicked() {
		RemoteConfig.setInt("buildSegId", 2);
		BuildTripActivity to = build("syd-trains", 103, "RS1");
		TripPanel panel = (TripPanel) picker(to);
		StationMap map = ReflectionHelpers.getField(panel, "railData");
		Callout wynyard = map.findStation("Wynyard");
		float scale = ReflectionHelpers.getField(panel, "scale");
		// Maps the station's diagram coordinates to view pixels: its offset from the panel's
		// centre point, times scale, plus half the view size, so a station at the centre point
		// lands in the middle of the view.
		float x = (wynyard.getCenterX() - (float) ReflectionHelpers.getField(panel, "centerX")) * scale + panel.getWidth() / 2;
		float y = (wynyard.getCenterY() - (float) ReflectionHelpers.getField(panel, "centerY")) * scale + panel.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same spot 50 ms apart make a tap; it picks Wynyard, and the step
		// starts the confirm screen with trip "syd-trains|RS1|RS3".
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent confirm = shadowOf(to).getNextStartedActivity();
		assertEquals("syd-trains|RS1|RS3", ((java.util.Map<?, ?>) confirm.getSerializableExtra("data")).get("trip"));
	}

	@Test
	public void aStopPickedOnTheStreetMapFromItsInfoWindow() {
		RemoteConfig.setInt("buildSegId", 2);
		BuildTripActivity to = build("ferry", 103, "F1");
		StopMapView map = (StopMapView) picker(to);
		ViewGroup mapView = (ViewGroup) map.getChildAt(0);
		// The map holds two children before the click; after clicking the second, the last child
		// is the info window, and clicking that window picks its stop.
		assertEquals(2, mapView.getChildCount());
		mapView.getChildAt(1).performClick();
		View window = mapView.getChildAt(mapView.getChildCount() - 1);
		List<String> t = new ArrayList<>();
		texts(window, t);
		assertEquals(Arrays.asList("Manly", "Manly"), t);
		window.performClick();
		Intent confirm = shadowOf(to).getNextStartedActivity();
		assertEquals("ferry|F1|F3", ((java.util.Map<?, ?>) confirm.getSerializableExtra("data")).get("trip"));
	}

	@Test
	public void aPairNoLineServesLeavesTheStepOpen() {
		BuildTripActivity to = build("bus", 103, "B3");
		// With no line serving the pair, the click starts nothing and the step stays open for
		// another choice.
		click(step(to), "Miller St opp Union St");
		assertNull(shadowOf(to).getNextStartedActivity());
		assertFalse(to.isFinishing());
	}

	@Test
	public void aNewFolderIsListedAndOpensToItsOwnTrips() {
		MainActivity home = home(new Intent());
		NewTripActivity newTrip = newTrip();
		shadowOf(newTrip).clickMenuItem(R.id.new_folder);
		EditFolderActivity folder = next(EditFolderActivity.class);
		((TextView) folder.findViewById(R.id.name)).setText("Work");
		shadowOf(folder).clickMenuItem(R.id.done);
		// Saving the folder finishes the edit screen, and unwind hands its result back so that
		// home lists the folder first.
		unwind();
		assertEquals(Arrays.asList("Work"), rows(list(home)).subList(0, 1));

		click(list(home), "Work");
		MainActivity inFolder = next(MainActivity.class);
		assertEquals(0, list(inFolder).getAdapter().getCount());
		NewTripActivity newInFolder = newTrip();
		// Inside a folder the menu has no new folder item at all, so findItem returns null.
		assertNull(shadowOf(newInFolder).getOptionsMenu().findItem(R.id.new_folder));
		pick("Wharves");
		pick("Circular Quay");
		click(step(top()), "Manly");
		next(EditTripActivity.class);
		confirm();
		// unwind stops at the folder's screen, which receives the trip, while home still has the
		// folder as its first row.
		assertEquals(inFolder, top());
		assertEquals(1, list(inFolder).getAdapter().getCount());
		assertEquals(Arrays.asList("Work"), rows(list(home)).subList(0, 1));
	}

	private void stationTrip(String from, String to) {
		newTrip();
		pick("Stations");
		pick(from);
		click(step(top()), to);
		next(EditTripActivity.class);
		confirm();
	}

	/** The Application and the home screen created afresh, as after the app is started again. */
	private MainActivity restart() {
		((TripViewApp) RuntimeEnvironment.getApplication()).onCreate();
		// Both lists are cleared together so they stay parallel and the new home becomes the only
		// screen.
		screens.clear();
		intents.clear();
		return home(new Intent());
	}

	@Test
	public void tripsAndFoldersOutliveARestartOnlyWithLitePlus() {
		home(new Intent());
		stationTrip("Central", "Wynyard");
		// Without litePlus the trip is gone after a restart.
		assertEquals(0, list(restart()).getAdapter().getCount());

		// With litePlus set, two trips and a folder, three rows in all, come back in the same
		// order after the restart.
		RemoteConfig.setBoolean("litePlus", true);
		stationTrip("Central", "Wynyard");
		stationTrip("Town Hall", "Milsons Point");
		shadowOf(newTrip()).clickMenuItem(R.id.new_folder);
		EditFolderActivity folder = next(EditFolderActivity.class);
		((TextView) folder.findViewById(R.id.name)).setText("Work");
		shadowOf(folder).clickMenuItem(R.id.done);
		unwind();
		List<String> saved = rows(list(top()));
		assertEquals(3, list(top()).getAdapter().getCount());
		assertEquals(saved, rows(list(restart())));
	}

	@Test
	public void anEmptyFolderNameIsRefused() {
		home(new Intent());
		shadowOf(newTrip()).clickMenuItem(R.id.new_folder);
		EditFolderActivity folder = next(EditFolderActivity.class);
		// Pressing done with the name left empty keeps the screen open and shows an error dialog
		// instead.
		shadowOf(folder).clickMenuItem(R.id.done);
		assertFalse(folder.isFinishing());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Invalid name", dialog.getTitle().toString());
		assertEquals("Name cannot be empty.", dialog.getMessage().toString());
	}
}
