/*
 * Builds a trip by relaunching this activity once per step, each instance reading its step from
 * the "state" extra and the choices made so far from other extras. Tabs chosen in setupTabs pick
 * how locations are shown (by name, distance or map); selecting one stores its segment id in
 * RemoteConfig and calls refreshContent, which builds the view for the current state and swaps it
 * into contentFrame. A pick reaches onMessage, which starts the next step with the choice added,
 * creates the trip, or in state 999 returns the location to the caller. A RESULT_OK from any child
 * is passed up and this instance finishes, so the whole chain of steps closes together.
 */
package com.pelvilio.tripview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.SearchView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Vehicle;
import com.pelvilio.tv.RouteEntry;
import com.pelvilio.tv.LocationParams;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.MapLocation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BuildTripActivity extends BaseActivity
        implements MessageListener, ActionBar.TabListener
{
    /**
     * Holds the current picker view; onResume treats a child count of zero as "no view built yet".
     */
    private ViewGroup contentFrame;
    /**
     * The view on screen now, tested with instanceof to decide which lifecycle, filter and map
     * hooks apply to it.
     */
    private View currentView;
    private MenuItem searchItem;
    /**
     * True between onResume and onPause, so the view's onPause and onResume calls stay paired when
     * views are swapped.
     */
    private boolean resumed;
    /**
     * Only read in state 101: false means the pick is the start stop and leads to state 103, true
     * means it is the end stop and leads to state 102.
     */
    private boolean toStopDirection;

    /**
     * Used with TripPanel; only a station selection is acted on, and its name goes through
     * onMessage exactly as a list pick would.
     */
    private class LocationPickListener implements TripPanel.MapListener
    {
        @Override
        public void onStationSelected(String name) {
            onMessage(name);
        }

        @Override
        public void onVehicleSelected(Vehicle location) {
        }

        @Override
        public void onVehicleDeselected(Vehicle location) {
        }

        @Override
        public void onVehicleTapped(Vehicle location) {
        }

        @Override
        public void onViewportChanged() {
        }
    }

    /**
     * Used with StopMapView; only onStopDetail leads to a pick.
     */
    private class MapPickListener implements StopMapView.MapListener
    {
        @Override
        public void onCameraMoveStarted() {
        }

        @Override
        public void onStopClick(MapLocation location) {
        }

        @Override
        public void onStopDetail(MapLocation location) {
            // A stop already chosen as the start or end is ignored; when neither is set,
            // equals(null) is false and any stop passes.
            if (!location.id.equals(getSourceLocation()) && !location.id.equals(getDstLocation()))
                onMessage(location.id);
        }

        @Override
        public void onVehicleDetail(Vehicle location) {
        }

        @Override
        public void onVehicleClick(Vehicle location) {
        }

        @Override
        public void onVehicleSecondaryAction(Vehicle location) {
        }
    }

    private class SearchQueryListener implements SearchView.OnQueryTextListener
    {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Views that can't filter ignore the text, and updateSearchItem hides the search item
            // for them anyway.
            if (currentView instanceof Filterable)
                ((Filterable)currentView).setFilter(newText.trim());
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting only hides the keyboard and moves focus to the list, since filtering
            // already happened as the text changed.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchItem.getActionView().getWindowToken(), 0);
            currentView.requestFocus();
            return true;
        }
    }

    /**
     * Only called for edit state 999, from setupTabs, to decide whether the map tab is added.
     */
    private boolean canShowMap(LocationParams params) {
        // The map is allowed when StationMap doesn't support the database. Otherwise it needs
        // neither flag set, and at least one of dstLocation and srcLocation empty.
        return !StationMap.isSupported(params.database) || (
                !params.subtitled && !params.adult &&
                (TripUtils.isEmpty(params.dstLocation) || TripUtils.isEmpty(params.srcLocation)));
    }

    /**
     * The controller returns the trip as a map; an empty map means no trip was made and this step
     * stays on screen. In extend mode the map goes back to the caller directly; otherwise
     * EditTripActivity confirms it, and its RESULT_OK returns through onActivityResult to close
     * the chain.
     */
    private void createTrip(String srcLocation, String dstLocation) {
        Map<String, Object> trip = (Map<String, Object>)getController().query(ApiCommand.Build_CreateTrip,
                getDatabase(), srcLocation, dstLocation);
        if (trip.size() == 0)
            return;

        if (getExtend()) {
            Intent intent = new Intent();
            intent.putExtra("data", (Serializable)trip);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, EditTripActivity.class);
            intent.putExtra("data", (Serializable)trip);
            intent.putExtra("group_id", getGroupId());
            intent.putExtra("title", "Confirm Trip");
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Chosen by createSegmentView instead of the station list when the database reports long
     * locations.
     */
    private View createSuburbListView(LocationParams params) {
        Controller c = new Controller(Screen.Location, params);
        SuburbListView view = new SuburbListView(this, c);
        view.setListener(this);
        return view;
    }

    private View createDistanceListView(LocationParams params) {
        // Permission is requested before the view is built; onPermissionGranted restarts the
        // distance list once it is granted.
        requestLocationPermission();

        Controller c = new Controller(Screen.Location, params);
        DistanceListView view = new DistanceListView(this, c);
        view.setListener(this);
        return view;
    }

    /**
     * The seed location prefers the chosen start and falls back to the chosen end. TripPanel is
     * used when StationMap supports the database; otherwise a controller-backed StopMapView when
     * nothing constrains the query, else a fixed set of map locations fetched once. For example
     * state 103 with src_location "A" is not an empty query, so the third branch runs with
     * seedLocation "A".
     */
    private View createMapView(LocationParams params) {
        View view = null;
        String srcLocation = null;
        if (getSourceLocation() != null)
            srcLocation = getSourceLocation();
        else if (getDstLocation() != null)
            srcLocation = getDstLocation();

        if (StationMap.isSupported(params.database)) {
            TripPanel panel = new TripPanel(this, new LocationPickListener(), params.database, srcLocation);
            panel.setClickableStations(true);
            view = panel;

        } else if (this.isQueryEmpty()) {
            requestLocationPermission();

            StopMapView mapView = new StopMapView(this);
            mapView.setController(new Controller(Screen.Location, params));
            mapView.setListener(new MapPickListener());
            mapView.zoomToContent();
            view = mapView;
        } else {
            requestLocationPermission();
            params.seedLocation = srcLocation;

            Controller c = new Controller(Screen.Location, params);
            List<MapLocation> locations =
                    c.queryStructList(ApiCommand.Location_GetMapLocations, MapLocation.class);
            // The temporary controller is destroyed right after the query because the view keeps
            // only the returned list; in the branch above the controller is handed to the view and
            // lives on.
            c.destroy();

            StopMapView mapView = new StopMapView(this);
            mapView.setLocations(locations);
            mapView.setListener(new MapPickListener());
            mapView.zoomToContent();
            view = mapView;
        }
        return view;
    }

    /**
     * Sets forList and allowWildcards on the given params before any controller is built from
     * them, so these settings override whatever the caller put there. getSegmentId returns only 1
     * to 3, so one branch always runs.
     */
    private View createSegmentView(LocationParams params) {
        View view = null;
        if (getSegmentId() == 1) {
            params.forList = true;
            if (hasLongLocations())
                view = createSuburbListView(params);
            else
                view = createStationListView(params);
        } else if (getSegmentId() == 3) {
            params.forList = true;
            params.allowWildcards = false;
            view = createDistanceListView(params);
        } else if (getSegmentId() == 2) {
            // Only the list segments set forList; the map segment leaves it unchanged.
            params.allowWildcards = false;
            view = createMapView(params);
        }
        return view;
    }

    private View createStationListView(LocationParams params) {
        Controller c = new Controller(Screen.Location, params);
        StationListView view = new StationListView(this, c);
        view.setListener(this);
        return view;
    }

    /**
     * Pauses first only while resumed, so a view is never paused twice, then destroys it; views
     * that aren't FilterableView get neither call.
     */
    private void destroyCurrentView() {
        if (currentView instanceof FilterableView) {
            if (this.resumed)
                ((FilterableView) currentView).onPause();
            ((FilterableView) currentView).onDestroy();
        }
    }

    private boolean getAllowWildcards() {
        return getIntent().getBooleanExtra("allow_wildcards", true);
    }

    /**
     * In edit state 999 every location value comes from the serialized edit_params; in other
     * states from separate extras.
     */
    private String getDatabase() {
        if (getState() == 999)
            return getEditParams().database;
        return getIntent().getStringExtra("database");
    }

    private String getDstLocation() {
        if (getState() == 999) {
            String s = getEditParams().dstLocation;
            // An empty string becomes null so callers test only for null; for example dstLocation
            // "" reads as no destination.
            return (s == null || s.length() <= 0) ? null : s;
        }
        return getIntent().getStringExtra("dst_location");
    }

    private String getDstSuburb() {
        return getIntent().getStringExtra("dst_suburb");
    }

    private LocationParams getEditParams() {
        return (LocationParams)getIntent().getSerializableExtra("edit_params");
    }

    private boolean getExtend() {
        return getIntent().getBooleanExtra("extend", false);
    }

    private String getGroupId() {
        return getIntent().getStringExtra("group_id");
    }

    private String getLineDir() {
        return getIntent().getStringExtra("line_dir");
    }

    /**
     * Any stored value outside 1 to 3, such as 0 or 4, falls back to 1, the by-name list.
     */
    private int getSegmentId() {
        int id = RemoteConfig.getInt("buildSegId");
        if (id < 1 || id > 3)
            id = 1;
        return id;
    }

    private String getSourceLocation() {
        if (getState() == 999) {
            String s = getEditParams().srcLocation;
            return (s == null || s.length() <= 0) ? null : s;
        }
        return getIntent().getStringExtra("src_location");
    }

    private String getSourceSuburb() {
        return getIntent().getStringExtra("src_suburb");
    }

    /**
     * Reads 0 when the extra is absent.
     */
    private int getState() {
        return getIntent().getIntExtra("state", 0);
    }

    private String getStopTypeName() {
        return getController().queryString(ApiCommand.Build_GetStopTypeName, getDatabase());
    }

    private boolean hasLongLocations() {
        return getController().queryBoolean(ApiCommand.Build_GetLongLocationsFlag, getDatabase());
    }

    /**
     * True when nothing narrows the locations; a destination of "*" counts as none. For example
     * state 101 with no extras gives true, so createMapView uses the controller-backed map.
     */
    private boolean isQueryEmpty() {
        return getSourceLocation() == null &&
                (getDstLocation() == null || getDstLocation().equals("*")) &&
                getSourceSuburb() == null &&
                getDstSuburb() == null &&
                getLineDir() == null;
    }

    /**
     * Carries extend, allow_wildcards and group_id into every following step; the database and
     * step-specific extras are added by onMessage.
     */
    private Intent newSelfIntent() {
        Intent intent = new Intent(this, BuildTripActivity.class);
        intent.putExtra("extend", getExtend());
        intent.putExtra("allow_wildcards", getAllowWildcards());
        String gid = getGroupId();
        if (gid != null)
            intent.putExtra("group_id", gid);
        return intent;
    }

    @Override
    public void onPermissionGranted() {
        // The distance list is paused and resumed to restart it now that location is allowed, but
        // only while resumed so it isn't started behind a paused activity.
        if (resumed) {
            if (currentView instanceof DistanceListView) {
                pauseCurrentView();
                resumeCurrentView();
            }
        }
        // The map's own location display is turned on whether or not the activity is resumed.
        if (currentView instanceof StopMapView)
            ((StopMapView)currentView).enableMyLocation();
    }

    private void pauseCurrentView() {
        if (currentView instanceof FilterableView)
            ((FilterableView)currentView).onPause();
    }

    /**
     * State 999 edits one location of an existing trip; 101 to 103 pick start and end stops; 201
     * to 203 go through a route; 301 to 304 go through suburbs. Each location step builds new
     * LocationParams from the choices passed in so far.
     */
    private void refreshContent() {
        View view = null;

        switch (getState()) {
            case 999:
                view = createSegmentView(getEditParams());
                setTitle("Select " + getStopTypeName());
                break;

            case 101:
                LocationParams params1 = new LocationParams();
                params1.database = getDatabase();
                view = createSegmentView(params1);
                // Only state 101 shows the From/To button, because there the direction is not yet
                // known.
                updateToFromButton();
                break;

            case 102:
                LocationParams params2 = new LocationParams();
                params2.database = getDatabase();
                params2.reminder = true;
                // The destination picked earlier is passed on as dstLocation.
                params2.dstLocation = getDstLocation();
                view = createSegmentView(params2);
                setTitle("From " + getStopTypeName());
                break;

            case 103:
                LocationParams params3 = new LocationParams();
                params3.database = getDatabase();
                params3.srcLocation = getSourceLocation();
                // Wildcards are passed only for the destination steps; createSegmentView still
                // turns them off for the distance and map tabs.
                params3.allowWildcards = getAllowWildcards();
                view = createSegmentView(params3);
                setTitle("To " + getStopTypeName());
                break;

            // --- Route Browse States ---

            case 201:
                // The route list is built directly, with no segment tabs; a picked route comes
                // back as a line_dir string.
                List<RouteEntry> routes = getController().queryStructList(
                        ApiCommand.Build_GetRoutes, RouteEntry.class, getDatabase());
                RouteListView rlv = new RouteListView(this, routes);
                rlv.setListener(this);
                view = rlv;
                setTitle("Select Route");
                break;

            case 202: {
                LocationParams params = new LocationParams();
                params.database = getDatabase();
                params.lineDir = getLineDir();
                params.reminder = true;
                view = createSegmentView(params);
                setTitle("From " + getStopTypeName());
                break;
            }

            case 203: {
                LocationParams params = new LocationParams();
                params.database = getDatabase();
                params.lineDir = getLineDir();
                params.srcLocation = getSourceLocation();
                params.allowWildcards = getAllowWildcards();
                view = createSegmentView(params);
                setTitle("To " + getStopTypeName());
                break;
            }

            // --- Suburb Browse States ---

            case 301:
                List<String> srcSuburbs = getController().queryList(
                        ApiCommand.Build_GetSrcSuburbs, getDatabase());
                NameListView srcSuburbList = new NameListView(this, srcSuburbs);
                srcSuburbList.setListener(this);
                view = srcSuburbList;
                setTitle("From Suburb");
                break;

            case 302:
                // Destination suburbs are queried with the source suburb chosen in state 301.
                List<String> dstSuburbs = getController().queryList(
                        ApiCommand.Build_GetDstSuburbs, getDatabase(), getSourceSuburb());
                NameListView dstSuburbList = new NameListView(this, dstSuburbs);
                dstSuburbList.setListener(this);
                view = dstSuburbList;
                setTitle("To Suburb");
                break;

            case 303: {
                LocationParams params = new LocationParams();
                params.database = getDatabase();
                params.srcSuburb = getSourceSuburb();
                params.dstSuburb = getDstSuburb();
                view = createSegmentView(params);
                setTitle("From " + getStopTypeName());
                break;
            }

            case 304: {
                LocationParams params = new LocationParams();
                params.database = getDatabase();
                params.srcSuburb = getSourceSuburb();
                params.dstSuburb = getDstSuburb();
                params.srcLocation = getSourceLocation();
                view = createSegmentView(params);
                setTitle("To " + getStopTypeName());
                break;
            }

            default:
                currentView = null;
                break;
        }

        // The old view is removed and destroyed before the new one is added, and resumed if this
        // activity is; onResume resumes it otherwise.
        if (currentView != null) {
            contentFrame.removeView(currentView);
            destroyCurrentView();
        }
        currentView = view;
        contentFrame.addView(currentView);
        if (resumed)
            resumeCurrentView();
        // The search item's visibility follows the new view.
        updateSearchItem();
    }

    private void resumeCurrentView() {
        if (currentView instanceof FilterableView)
            ((FilterableView)currentView).onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled child leaves this step on screen so the user can
        // pick again. The transition is suppressed so closing several steps at once shows no
        // animation for each.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build_view);
        // This Build controller serves the activity's own queries; each picker view gets its own
        // Location controller.
        setController(new Controller(Screen.Build));

        contentFrame = findViewById(R.id.frame);
        // setupTabs runs before onResume; onResume still builds the view itself if none exists,
        // which covers states that have no tabs.
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu may be created after the first view, so updateSearchItem runs here for the view
        // that already exists.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.build_trip, menu);
        searchItem = menu.findItem(R.id.search);
        if (searchItem != null) {
            SearchView searchView = (SearchView)searchItem.getActionView();
            searchView.setQueryHint("Search");
            searchView.setOnQueryTextListener(new SearchQueryListener());
        }
        updateSearchItem();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the view lets it release its controller, as StationListView.onDestroy does.
        destroyCurrentView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (currentView instanceof StopMapView)
            ((StopMapView)currentView).onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLifecycle.onActivityPaused(this);
        pauseCurrentView();
        // Cleared after pausing the view, so code run later sees the activity as paused.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLifecycle.onActivityResumed(this);

        // When trips were reset while this step was away, the step is abandoned.
        if (AppLifecycle.wasTripsReset()) {
            finish();
            return;
        }

        // The view is built only once; later resumes reuse it.
        if (contentFrame.getChildCount() == 0)
            refreshContent();
        resumeCurrentView();
        resumed = true;
    }

    @Override
    public void onMessage(String message) {
        // In state 101 the direction decides the next step: with From Stop, picking "A" starts
        // state 103 with src_location "A", and picking "B" there calls createTrip("A", "B").
        // States 102 and 103 build the trip when the other end is known and otherwise hand over to
        // each other. Unlisted states ignore the message.
        switch (getState()) {
            case 999: {
                Intent intent = new Intent();
                // The caller's edit_context is echoed back unchanged, or -1 when it was absent,
                // together with the picked location.
                intent.putExtra("edit_context", getIntent().getIntExtra("edit_context", -1));
                intent.putExtra("edit_location", message);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }

            case 101: {
                Intent intent = newSelfIntent();
                intent.putExtra("database", getDatabase());
                if (toStopDirection) {
                    intent.putExtra("state", 102);
                    intent.putExtra("dst_location", message);
                } else {
                    intent.putExtra("state", 103);
                    intent.putExtra("src_location", message);
                }
                startActivityForResult(intent, 0);
                break;
            }

            case 102: {
                if (getDstLocation() != null) {
                    createTrip(message, getDstLocation());
                } else {
                    Intent intent = newSelfIntent();
                    intent.putExtra("state", 103);
                    intent.putExtra("database", getDatabase());
                    intent.putExtra("src_location", message);
                    startActivityForResult(intent, 0);
                }
                break;
            }

            case 103: {
                if (getSourceLocation() != null) {
                    createTrip(getSourceLocation(), message);
                } else {
                    Intent intent = newSelfIntent();
                    intent.putExtra("state", 102);
                    intent.putExtra("database", getDatabase());
                    intent.putExtra("dst_location", message);
                    startActivityForResult(intent, 0);
                }
                break;
            }

            // The route chain runs 201 route, 202 start stop, 203 end stop, then the trip, passing
            // line_dir at each step.
            case 201: {
                Intent intent = newSelfIntent();
                intent.putExtra("database", getDatabase());
                intent.putExtra("state", 202);
                intent.putExtra("line_dir", message);
                startActivityForResult(intent, 0);
                break;
            }

            case 202: {
                Intent intent = newSelfIntent();
                intent.putExtra("database", getDatabase());
                intent.putExtra("state", 203);
                intent.putExtra("line_dir", getLineDir());
                intent.putExtra("src_location", message);
                startActivityForResult(intent, 0);
                break;
            }

            case 203: {
                createTrip(getSourceLocation(), message);
                break;
            }

            // The suburb chain runs 301 source suburb, 302 destination suburb, 303 start stop, 304
            // end stop, then the trip.
            case 301: {
                Intent intent = newSelfIntent();
                intent.putExtra("database", getDatabase());
                intent.putExtra("state", 302);
                intent.putExtra("src_suburb", message);
                startActivityForResult(intent, 0);
                break;
            }

            case 302: {
                Intent intent = newSelfIntent();
                intent.putExtra("database", getDatabase());
                intent.putExtra("state", 303);
                intent.putExtra("src_suburb", getSourceSuburb());
                intent.putExtra("dst_suburb", message);
                startActivityForResult(intent, 0);
                break;
            }

            case 303: {
                Intent intent = newSelfIntent();
                intent.putExtra("database", getDatabase());
                intent.putExtra("state", 304);
                intent.putExtra("src_suburb", getSourceSuburb());
                intent.putExtra("dst_suburb", getDstSuburb());
                intent.putExtra("src_location", message);
                startActivityForResult(intent, 0);
                break;
            }

            case 304: {
                createTrip(getSourceLocation(), message);
                break;
            }
        }
    }

    private void setupTabs() {
        // Stop-picking states always get all three tabs; state 999 gets the map tab only when
        // canShowMap allows it. States 201, 301 and 302 get no tabs and keep normal navigation.
        switch (getState()) {
            case 101:
            case 102:
            case 103:
            case 202:
            case 203:
            case 303:
            case 304:
                addTab("By Name", 1);
                addTab("By Distance", 3);
                addTab("By Map", 2);
                break;
            case 999:
                addTab("By Name", 1);
                addTab("By Distance", 3);
                if (canShowMap(getEditParams()))
                    addTab("By Map", 2);
                break;
        }
        ActionBar b = getActionBar();
        if (b.getTabCount() > 0) {
            b.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // addTab has already selected the tab for the stored segment; if that tab was left
            // out, e.g. stored segment 2 without a map tab, the first tab is selected instead.
            if (b.getSelectedTab() == null)
                b.selectTab(b.getTabAt(0));
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The segment id is stored globally, so later steps and later visits open on the same tab.
        RemoteConfig.setInt("buildSegId", (Integer)tab.getTag());
        refreshContent();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    private void updateSearchItem() {
        // searchItem stays null until the options menu is created.
        if (searchItem != null)
            searchItem.setVisible(currentView instanceof Filterable);
    }

    private void updateToFromButton() {
        Button btn = (Button)getActionBar().getCustomView();
        // The button is inflated and attached once, then reused; each call only updates its text.
        if (btn == null) {
            btn = (Button)getLayoutInflater().inflate(R.layout.to_from_selector, null);
            getActionBar().setCustomView(btn);
            getActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_HOME |
                    ActionBar.DISPLAY_HOME_AS_UP |
                    ActionBar.DISPLAY_SHOW_CUSTOM);

            btn.setOnClickListener(v -> showDirectionDialog());
        }
        if (toStopDirection)
            btn.setText("To Stop \u25BC");
        else
            btn.setText("From Stop \u25BC");
    }

    private void showDirectionDialog() {
        String[] options = new String[] { "From Stop", "To Stop" };
        // Index 0 is From Stop and 1 is To Stop, matching toStopDirection.
        int selectedIndex = (toStopDirection ? 1 : 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(options, selectedIndex, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
            // Only the flag and the button change; the view is not rebuilt because the direction
            // is used only in onMessage.
            toStopDirection = (which == 1);
            updateToFromButton();
        });
        builder.show();
    }

    private void addTab(String title, int segId) {
        ActionBar b = getActionBar();
        // The tag carries the segment id that onTabSelected stores.
        ActionBar.Tab tab = b.newTab().setText(title).setTag(segId).setTabListener(this);
        b.addTab(tab);

        // The tab for the stored segment is selected as soon as it is added.
        if (getSegmentId() == segId)
            tab.select();
    }
}
