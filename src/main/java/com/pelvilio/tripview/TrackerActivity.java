/*
 * Shows live vehicle positions for the route's real-time journeys on a rail map or a street map,
 * with a status bar that reports fetch progress. onCreate keeps only the journeys that have real
 * time, then refreshMapView builds the tabs, the map and the title for the journey at tripIndex.
 * RealtimeUpdater callbacks drive updateStatus and refreshVehicles. refreshVehicles rebuilds
 * delayLocations, which maps each vehicle id to the journey and query index that carry its delay.
 * That map both filters which vehicles are drawn and lets openTimetable jump to the matching
 * timetable row.
 */
package com.pelvilio.tripview;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.QueryNode;
import com.pelvilio.tdb.RealTimeData;
import com.pelvilio.tdb.RealTimeVehicle;
import com.pelvilio.tdb.Time;
import com.pelvilio.tripview.lite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TrackerActivity extends BaseActivity implements ActionBar.TabListener, 
	StreetMapView.StreetMapListener, RealtimeUpdater.RealtimeListener, 
	VehiclePopup.VehiclePopupListener, RailMapView.RailMapListener {
    // Input to activity
    private Route route;
    /**
     * Holds only journeys whose hasRealTime() is true; currentTrip() reads it at tripIndex, so
     * tripIndex must stay within 0 to size-1.
     */
    private List<Journey> trips;
    private int tripIndex;
    
    /**
     * When true, refreshVehicles drops every vehicle that has no entry in delayLocations.
     */
    private boolean vehiclesFiltered;
    
    /**
     * Keyed by vehicle id and replaced wholesale each time refreshVehicles finds data;
     * openTimetable looks vehicles up here.
     */
    private HashMap<String,DelayLocation> delayLocations;
    
    private RealtimeUpdater vehicleFetcher;
    private TextView statusText;
    private TrackerTimerView timerView;
    private View spinner;
    private ViewGroup mapContainer;
    private StreetMapView streetMap;
    private RailMapView railMap;
    /**
     * Reset to false whenever the rail map is shown, so centerMap zooms once per shown map and
     * afterwards only moves the location.
     */
    private boolean mapCentered;
    
    private VehiclePopup vehiclePopup;
    /**
     * True while refreshMapView rebuilds the tabs, so onTabSelected ignores the selection events
     * that addTab and setSelectedNavigationItem fire; refreshMapView shows the map itself.
     */
    private boolean updatingTabs;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.tracker_view);
        mapContainer = findViewById(R.id.frame);
        
        // Without a route the activity finishes before any other field is set; onCreateOptionsMenu
        // checks route for the same reason.
        route = AppLog.readRoute(getIntent());
        if(route == null) {
        	finish();
        	return;
        }
        
        trips = new ArrayList<Journey>();
        for(Journey trip : route.getJourneys()) {
        	if(trip.hasRealTime()) {
        		trips.add(trip);
        	}
        }
        tripIndex = 0;
        vehiclesFiltered = true;
        
        statusText = findViewById(R.id.status);
        timerView = findViewById(R.id.timer);
        spinner = findViewById(R.id.spinner);
        
        // Fetching begins in onResume and stops in onPause; results and timer ticks come back
        // through onFetchStateChanged.
        vehicleFetcher = new RealtimeUpdater(this, route, 3, this);

        vehicleFetcher.setAutoRefresh(true);
        findViewById(R.id.status_bar).setOnClickListener(statusClickListener);
        
        Analytics.trackScreen(this, 0);
        refreshMapView();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.tracker, menu);

        MenuItem prevItem = menu.findItem(R.id.previous);
        MenuItem nextItem = menu.findItem(R.id.next);
        
        // The menu is already inflated at this point, but returning false keeps it from being
        // shown.
        if(route == null)
            return false;

        // Stepping between trips only makes sense with more than one trip
        if(trips.size() < 2) {
            prevItem.setVisible(false);
            nextItem.setVisible(false);
        }
        
        return true;        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(railMap != null)
            railMap.destroy();
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(railMap != null)
            railMap.releaseMemory();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case R.id.previous:
            // Java's % keeps the sign of the dividend. With 3 trips and tripIndex 0, (0-1)%3 is
            // -1, and adding the size wraps it to 2, the last trip.
            tripIndex = (tripIndex - 1) % trips.size();
            if(tripIndex < 0)
                tripIndex += trips.size();
            refreshMapView();
            return true;
        case R.id.next:
            // With 3 trips, stepping on from index 2 gives 3%3 = 0, wrapping to the first trip.
            tripIndex = (tripIndex + 1) % trips.size();
            refreshMapView();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLifecycle.onActivityPaused(this);
        if(railMap != null)
            railMap.pause();
        // The fetcher and the rail map are halted while paused; onResume restarts both.
        vehicleFetcher.stop();
        dismissPopup();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	AppLifecycle.onActivityResumed(this);
    	// After AppLifecycle reports a trips reset the activity closes instead of restarting the
    	// fetcher.
    	if(AppLifecycle.wasTripsReset()) {
    		finish();
    	}
    	else {
    		if(railMap != null)
    			railMap.resume();
    		vehicleFetcher.start();
            updateStatus();
            refreshVehicles();
    	}
    }
	
	// Callback from realtime updater
	@Override
	public void onFetchStateChanged(int newState) {
		// Timer ticks only advance the countdown; any other state refreshes the status text, and
		// STATE_FETCHED also redraws the vehicles.
		if(newState == RealtimeUpdater.STATE_TIMER_TICK) {
            timerView.setProgress(vehicleFetcher.getProgress());
        }
        else {
        	if(newState == RealtimeUpdater.STATE_FETCHED) {
        		refreshVehicles();
        	}
            updateStatus();
        }
	}

	@Override
	public void onVehicleFocused(RealTimeVehicle vehicle) {
	}

	@Override
	public void onVehicleDeselected(RealTimeVehicle vehicle) {
	}

	@Override
	public void onVehicleSelected(RealTimeVehicle vehicle) {
		dismissPopup();
		
		// A shape already in ShapeRegistry is drawn at once; otherwise a new VehiclePopup loads
		// it, after any earlier popup has been dismissed.
		Shape shape = ShapeRegistry.instance.get(vehicle.getShape());
		
		if (shape != null) {
			onShapeSelected(shape);
		}
		else {
			vehiclePopup = new VehiclePopup(this);
			vehiclePopup.load(vehicle.getShape());
		}
	}

	@Override
	public void onVehicleLongPressed(RealTimeVehicle vehicle) {
	}
	
	@Override
	public void onVehicleTimetableRequested(RealTimeVehicle vehicle) {
		openTimetable(vehicle);
	}
	
	@Override
	public void onVehicleInfoRequested(RealTimeVehicle vehicle) {
		openTimetable(vehicle);
	}
	
	@Override
	public void onShapeSelected(Shape shape) {
		// Draws on railMap, so a rail map must be showing. The colour is opaque black in ARGB.
		// Registering the shape lets the next selection of a vehicle on it skip the popup.
		railMap.drawShape(shape.getPoints(), 0xff000000);	
		ShapeRegistry.instance.add(shape);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		if(updatingTabs)
			return;
		// Saving the tab position lets refreshMapView reopen the same map type next time.
		RemoteConfig.setInt("trackerMapType", tab.getPosition());
		
		// Positions follow the addTab order in refreshMapView: 0 is the rail map and 1 is the
		// street map.
		if(tab.getPosition() == 1) {
			showStreetMap();
			destroyRailMap();
		}
		else if(tab.getPosition() == 0) {
			showRailMap();
			hideStreetMap();
		}
		refreshVehicles();
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}
	
	@Override
	public void onItemChanged(int delta) {
	}

	@Override
	public void onMapCleared() {
	}

	@Override
	public void onMapHidden() {
	}

	@Override
	public void onMapModeChanged(int type) {
	}

	@Override
	public void onPageChanged(int newPage) {
	}
	
	@Override
	public void onPopupDismissed() {
		vehiclePopup = null;
	}
    
    
	// ----------------------------------------------------------
	// Internal
	// ----------------------------------------------------------
	
    // Five quick taps on the status bar toggle the display of vehicle ids
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
    	private int clickCount;
    	private long lastClickTime;
    	@Override
    	public void onClick(View view) {
    		long currentTime = System.currentTimeMillis();
    		// Taps less than 500 ms apart extend the chain. Taps at 0, 300, 600, 900 and 1200 ms
    		// count 1 to 5, and the fifth toggles. A sixth quick tap counts 6 and does not toggle
    		// again until a pause of 500 ms or more resets the count to 1.
    		if(currentTime - lastClickTime < 500) {
    			++clickCount;
    			if(clickCount == 5) {
    				RealTimeVehicle.toggleShowVehicleIds();
    			}
    		}
    		else {
    			clickCount = 1;
    		}
    		lastClickTime = currentTime;
    	}
    };
    
    
    /**
     * Where a vehicle's delay trip id was found: the journey and the index into its query, used to
     * open the timetable at that row.
     */
    private static class DelayLocation {
    	Journey trip;
    	int queryIndex;
    }
    
	/**
	 * Searches the current journey first, unless it is a fixed-stop journey, and then its linked
	 * journeys in order. The first match wins, and null means no journey knows the trip id.
	 */
	private DelayLocation findDelayLocation(String tripId) {
		DelayLocation location = null;
		if(!currentTrip().isFixedStop()) {
			int queryIndex = currentTrip().getQuery().indexForDelay(tripId);
			if(queryIndex >= 0) {
				location = new DelayLocation();
				location.trip = currentTrip();
				location.queryIndex = queryIndex;
				return location;
			}
		}
		for(Journey linkedTrip : currentTrip().getLinkedJourneys()) {
			int queryIndex = linkedTrip.getQuery().indexForDelay(tripId);
			if(queryIndex >= 0) {
				location = new DelayLocation();
				location.trip = linkedTrip;
				location.queryIndex = queryIndex;
				break;
			}
		}	
		return location;
	}
    
    /**
     * Vehicles without delay data never get an entry, so filtering hides them and openTimetable
     * ignores them. A repeated vehicle id keeps the later vehicle's location.
     */
    private void buildDelayIndex(RealTimeData data) {
    	delayLocations = new HashMap<String,DelayLocation>();
    	for(RealTimeVehicle vehicle : data.getVehicles()) {
    		if(vehicle.getDelay() == null)
    			continue;
    		DelayLocation location = findDelayLocation(vehicle.getDelay().getTripId());
    		if(location != null) {
    			delayLocations.put(vehicle.getVehicleId(), location);
    		}
    	}
    }
    
    private void openTimetable(RealTimeVehicle vehicle) {
    	// Vehicles without a delay location open nothing.
    	DelayLocation location = delayLocations.get(vehicle.getVehicleId());
    	if(location != null) {
        	final Intent intent = new Intent(this, TimetableActivity.class);
        	AppLog.putRoute(intent, route);
        	// The timetable receives the route, the segment path of the matched journey and the
        	// query index found for it.
        	intent.putExtra("segment_path", route.getSegmentPath(location.trip));
        	intent.putExtra("query_index", location.queryIndex);
        	startActivity(intent);
    	}
    }
    
	private Journey currentTrip() {
		return trips.get(tripIndex);
	}
	
	private void updateTitle() {
		switch(currentTrip().getDatabase().getType()) {
		case Database.TypeBus:
	        setTitle("Bus Tracker");
	        break;
		case Database.TypeTrain:
	        setTitle("Train Tracker");
	        break;
		case Database.TypeFerry:
			setTitle("Ferry Tracker");
			break;
		default:
	        setTitle("Vehicle Tracker");
		}
	}
	
    private void refreshVehicles() {
		RealTimeData data = vehicleFetcher.getData();
		// Without data the maps keep whatever vehicles they last drew.
		if(data == null || data.getVehicles() == null)
			return;
		
		buildDelayIndex(data);
		
		List<RealTimeVehicle> vehicles = AppLog.toList(data.getVehicles());
		
		if(vehiclesFiltered) {
			List<RealTimeVehicle> filteredVehicles = new ArrayList<RealTimeVehicle>();
			for(RealTimeVehicle vehicle : vehicles) {
				if(delayLocations.containsKey(vehicle.getVehicleId()))
					filteredVehicles.add(vehicle);
			}
			vehicles = filteredVehicles;
		}
		
		// The street map takes priority; the rail map is drawn only when no street map exists.
		if(streetMap != null) {
			updateVehicleOverlay(vehicles);
		}
		else if(railMap != null) {
			showVehicles(vehicles);
		}
    }
    
    private void updateStatus() {
		RealTimeData data = vehicleFetcher.getData();
    	// Status shows one of four states: fetching with the spinner, failure when there is no
    	// data, none found when the vehicle list is empty, or the server's update time.
    	if(vehicleFetcher.getState() == RealtimeUpdater.STATE_FETCHING) {
    		String typeString = currentTrip().getDatabase().getTypeString();
            statusText.setText(String.format("Updating %s locations", typeString));
            timerView.setVisibility(View.INVISIBLE);
            spinner.setVisibility(View.VISIBLE);
    	}
    	else {
            timerView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.INVISIBLE);
            // Null data means the fetch failed, while data with an empty vehicle array means the
            // server answered with no vehicles.
            if(data == null || data.getVehicles() == null || data.getVehicles().length <= 0) {
            	if(data != null) {
                	String typeString = currentTrip().getDatabase().getTypeStringPlural();
                	statusText.setText(String.format("No %s found.", typeString));
            	}
            	else {
            		statusText.setText("Failed to contact server");
            	}
            }
            else {
        		// The server timestamp is passed to Date as milliseconds since the epoch.
        		Date date = new Date(data.getServerTimestamp());
                String timeStr = SimpleDateFormat.getTimeInstance().format(date);
                statusText.setText("Updated at " + timeStr);
            }            
    		timerView.setProgress(vehicleFetcher.getProgress());
        }
    }

    
    private void showRailMap() {
        if(railMap == null) {
            // An existing rail map is reused. A new one is resumed only when this activity is in
            // the foreground; otherwise onResume resumes it later.
            railMap = new RailMapView(this);
            railMap.setListener(this);
            if(AppLifecycle.getForegroundActivity() == this)
                railMap.resume();
        }
        // Inserted at index 0, so it is drawn under the container's other children.
        mapContainer.addView(railMap, 0);
        mapCentered = false;
        railMap.setOverlay(null, 0);
        
        centerMap();
    }
    
    private void destroyRailMap() {

		if(railMap != null) {
			// Paused before being destroyed and removed; the popup is dismissed along with it.
			railMap.pause();
			railMap.destroy();
			mapContainer.removeView(railMap);
			railMap = null;
			
			dismissPopup();
		}
    }
    
    private void centerMap() {
        int stopLocation;
        int segId;
        // A moving journey is centred on the source stop of the query node for the current time,
        // and a fixed-stop journey on its own stop.
        if(!currentTrip().isFixedStop()) {
            int queryIndex = currentTrip().getQuery().indexForTime(Time.now(), true);
            QueryNode queryNode = currentTrip().getQuery().getNode(queryIndex);
            stopLocation = queryNode.getStopLocation(queryNode.getSrcIndex());
            segId = currentTrip().getSegmentIndex();
        }
        else {
            stopLocation = currentTrip().getStopLocation();
            segId = currentTrip().getSegmentIndex();
        }
        
        railMap.setLocation(currentTrip().getDatabase(), null, stopLocation, segId);
        
        // Zoom in to the current stop
        Database db = currentTrip().getDatabase();
        // Only the first centring after showRailMap zooms. The two named databases show the full
        // map when a segment is set; otherwise the view centres on the stop at scale 14 for trains
        // and 15 for other types.
        if(!mapCentered) {
            if(segId >= 0 && (db.getName().equals("syd-rtrains") || db.getName().equals("syd-rcoaches"))) {
                railMap.showFullMap();
            }
            else {
                int scale = db.getType() == Database.TypeTrain ? 14 : 15;
                railMap.centerOn(db.getLocationLatitude(stopLocation), db.getLocationLongitude(stopLocation), scale);
            }
            mapCentered = true;
        }
    }
    
    private void dismissPopup() {
    	if(vehiclePopup != null) {
    		vehiclePopup.dismiss();
    		vehiclePopup = null;
    	}
    }
    
    /**
     * Every vehicle update also recentres, which after the first zoom only moves the location.
     */
    private void showVehicles(List<RealTimeVehicle> vehicles) {
        railMap.setVehicles(vehicles);
        centerMap();
        railMap.invalidate();
    }
    
    /**
     * Both maps are torn down first, so switching journeys always starts from a fresh map.
     */
    private void refreshMapView() {
    	hideStreetMap();
    	destroyRailMap();
    	
    	if(StationMap.isSupported(currentTrip().getDatabase().getName())) {
    		int selectedIndex = RemoteConfig.getInt("trackerMapType");
    		updatingTabs = true;
    		
    		ActionBar actionBar = getActionBar();
    		actionBar.removeAllTabs();
    		actionBar.addTab(actionBar.newTab().setText("Rail Map").setTabListener(this));
    		actionBar.addTab(actionBar.newTab().setText("Street Map").setTabListener(this));
    		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    		// Selecting the tab would call onTabSelected, which updatingTabs suppresses. A saved
    		// value other than 0 or 1 leaves no map shown.
    		actionBar.setSelectedNavigationItem(selectedIndex);
    		
    		updatingTabs = false;
    		if(selectedIndex == 1)
    			showStreetMap();
    		else if(selectedIndex == 0)
    			showRailMap();
    	}
    	else {
    		ActionBar actionBar = getActionBar();
    		actionBar.removeAllTabs();
    		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    		showRailMap();
    	}
    	// Runs after the new map exists, so vehicles are drawn on it and the status and title
    	// match the new journey.
    	updateStatus();
    	updateTitle();
    	refreshVehicles();
    }
    
    /**
     * Applies an incremental update. Every id currently on the map starts as a removal candidate,
     * positioned vehicles are updated and spared, and the rest are removed. With A and B on the
     * map and a list of A (positioned) and C (no position), A is updated, B is removed and C is
     * not added.
     */
    private void updateVehicleOverlay(List<RealTimeVehicle> vehicles) {
        HashSet<String> oldIds = new HashSet<String>();
        oldIds.addAll(streetMap.getVehicleIds());
        
        for(RealTimeVehicle vehicle : vehicles) {
            if(vehicle.getLogicalPosition() != null) {
                streetMap.updateVehicle(vehicle);
                oldIds.remove(vehicle.getVehicleId());
            }
        }
        
        for(String vehicleToRemove : oldIds) {
            streetMap.removeVehicle(vehicleToRemove);
        }
        streetMap.invalidate();
    }

    
    private void showStreetMap() {
    	// A new street map is built every time, starting at the current journey's stop location.
    	streetMap = new StreetMapView(this, this, currentTrip().getDatabase(), currentTrip().getStopLocation());
    	mapContainer.addView(streetMap, 0);
    }
	
    private void hideStreetMap() {
    	if(streetMap != null) {
    		mapContainer.removeView(streetMap);
    		streetMap = null;
    	}
    }
    
    
}
