/*
 * Shows a service's details as a map pane and a swipeable pager of timetable pages in a split
 * layout with a draggable divider, reading all service data from a Controller through ApiCommand
 * queries. Controller results arrive in onResult, and a 20 ms tick loop refreshes progress and,
 * once a minute, the timetable; onResume starts that loop and onPause stops it. Map callbacks move
 * the Controller's query cursor and switch the viewMode field (Single, Multi, Global), which
 * decides which vehicles the map gets and whether the active one is highlighted. viewMode and
 * autoCenter must be set before buildUi, because setupMap already pushes vehicles to the map.
 */
package com.pelvilio.tripview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Vehicle;
import com.pelvilio.tv.TimetableRow;
import com.pelvilio.tv.Item;
import com.pelvilio.tv.ItemList;
import com.pelvilio.tv.OccupancyDisplay;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.QueryInfo;
import com.pelvilio.tv.TitleInfo;
import com.pelvilio.tv.AlarmStatus;
import com.pelvilio.tv.UpdateKind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Registers itself as the Controller's result listener, as the click listener of every timetable
 * page it creates, and as the map's vehicle listener.
 */
public class SDActivity extends BaseActivity implements ResultCallback,
	AdapterView.OnItemClickListener, ServiceView.VehicleListener
{
	/**
	 * Single shows only the active vehicle, Multi shows all vehicles with the active one kept, and
	 * Global shows all vehicles with no active one; see updateVehicles.
	 */
	enum QueryMode {Single, Multi, Global}
	
	private boolean railMapEnabled;
	private TextView statusText1, statusText2;
	/**
	 * Pages removed by the pager, kept here so instantiateItem can reuse them instead of building
	 * new ones.
	 */
	private Stack<TimetableListView> pageCache;
	private TrackerTimerView timerView;
	private GestureDetector gestureDetector;
	private BannerAdController bannerController;
	private LinearLayout occupancyLayout;
	private TextView occupancyText;
	ServiceView mapView;
	SDSplitLayout splitLayout;
	private View spinner, divider;
	View asterisk;
	private ViewGroup mapFrame;
	private ViewPager timetablePager;
	private TextView serviceInfoText;
	private Handler handler;
	/**
	 * Time of the previous tick; it starts at 0, so the first tick always falls in a new minute
	 * and refreshes the timetable.
	 */
	private long lastTickMillis;
	/**
	 * Pages currently attached to the pager; refreshQuery refreshes each of these in place.
	 */
	private List<TimetableListView> timetablePages;
	/**
	 * When true and the mode isn't Global, updateVehicles highlights the active vehicle; a station
	 * tap, a refresh request or a long press clears it, and re-choosing a vehicle on the current
	 * page sets it again.
	 */
	boolean autoCenter;
	QueryMode viewMode;
	Vehicle activeVehicle;
	/**
	 * Page count returned by the adapter's getCount; after onCreate only refreshQuery changes it,
	 * and it must do so before notifyDataSetChanged.
	 */
	private int queryCount;
	/**
	 * True from a DOWN inside the divider's band until the next UP or CANCEL.
	 */
	private boolean touchCapture;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect bounds = new Rect();
		divider.getGlobalVisibleRect(bounds);

		final int action = ev.getActionMasked();
		// Only the vertical band matters: a touch at any x between the divider's top and bottom
		// counts as on it.
		boolean outside = ev.getY() < bounds.top || ev.getY() > bounds.bottom;
		boolean lifted = action == MotionEvent.ACTION_DOWN
			|| action == MotionEvent.ACTION_UP
			|| action == MotionEvent.ACTION_CANCEL;
	
		// Outside capture, an event goes to the gesture detector only if it is a DOWN, UP or
		// CANCEL inside that band; a MOVE there, or any event outside, goes to the normal views.
		if (!touchCapture && (outside || !lifted))
		{
			// Pass through.
			return super.dispatchTouchEvent(ev);
		}

		// A touch that starts on the divider is handed to the gesture detector until it ends.
		if (action == MotionEvent.ACTION_DOWN) {
			touchCapture = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchCapture = false;
		}

		// Captured events go only to the detector, so the views under the divider never see that
		// gesture.
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onPermissionGranted() {
		if (mapView != null) {
			mapView.onStart();
		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.sd);
		
		// The query to show comes from the launching intent; the Controller built around it
		// reports back through onResult.
		QueryInfo queryInfo = (QueryInfo)getIntent().getSerializableExtra("query_info");
		Controller controller = new Controller(Screen.ServiceDetail, queryInfo);
		controller.setListener(this);
		setController(controller);
		// Read before buildUi, because the pager adapter's getCount returns this value.
		queryCount = getController().queryInt(ApiCommand.ServiceDetail_GetQuerySize);
		if (getIntent().getExtras().getBoolean("global_mode")) {
			viewMode = QueryMode.Global;
			getController().query(ApiCommand.ServiceDetail_SetQueryCursor, "");
		} else {
			viewMode = QueryMode.Single;
		}

		String railMapName = getController().queryString(ApiCommand.ServiceDetail_GetRailMapName);
		railMapEnabled = StationMap.isSupported(railMapName);

		// && binds tighter than ||, so the ratio is reset to 0.3 when none is stored, or when a
		// full 1.0 is stored in Single mode; e.g. a stored 1.0 becomes 0.3 in Single, while in
		// Global the next check turns it into 0.9.
		if (!RemoteConfig.contains("mapSplitRatio") ||
			viewMode == QueryMode.Single && RemoteConfig.getFloat("mapSplitRatio") == 1f)
		{
			RemoteConfig.setFloat("mapSplitRatio", 0.3f);
		}
		// Caps the stored ratio, e.g. 0.95 becomes 0.9, so the ratio buildUi reads never exceeds
		// 0.9.
		if (RemoteConfig.getFloat("mapSplitRatio") > 0.9f) {
			RemoteConfig.setFloat("mapSplitRatio", 0.9f);
		}
		// Set before buildUi, whose setupMap calls updateVehicles and so already reads this flag.
		autoCenter = true;

		// viewMode must already be set here, because updateVehicles, reached through setupMap,
		// switches on it.
		buildUi();
		updateTitle();
		refreshStatus();

		if (AppInfo.isLite()) {
			bannerController = new BannerAdController(this, 0, RemoteConfig.getString("adDefault"));
		}
		
		// Created after buildUi; scheduleTick in onResume posts to it, and onPause clears it.
		handler = new Handler();
		InterstitialAdController interstitial = InterstitialAdController.getInstance();
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.tryShow();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mapView != null) {
			mapView.onDestroy();
		}
	}
	
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A split point of 0 gives the top pane no height; a row tap first opens it to 0.3, which
		// setSplitMode turns into Single mode.
		if (splitLayout.getSplitPoint() == 0) {
			splitLayout.animateSplitPoint(0.3f);
			setSplitMode(0.3f);
		}
		
		// Looks up the tapped row on the current page; a null result leaves the map as it is.
		TimetableRow stop = getController().queryStruct(
			ApiCommand.ServiceDetail_GetTimetableRow, 
			TimetableRow.class,
			timetablePager.getCurrentItem(), position);
		if (stop != null) {
			// Turning autoCenter off stops later updateVehicles calls from highlighting the active
			// vehicle over the chosen station.
			autoCenter = false;
			mapView.selectStation(stop.stopId);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// trackerMapType 0 selects the rail list view and 1 selects the street map; setupMap
		// rebuilds the map pane at once.
		case R.id.rail_map:
			RemoteConfig.setInt("trackerMapType", 0);
			setupMap();
			return true;
		case R.id.set_alarm:
		case R.id.view_alarm:
			handleAlarm();
			return true;
		// Each toggle stores the flag and redraws the status rows; onPrepareOptionsMenu then
		// offers only the opposite entry.
		case R.id.show_run_numbers:
			RemoteConfig.setBoolean("runNumbers", true);
			refreshStatus();
			return true;
		case R.id.hide_run_numbers:
			RemoteConfig.setBoolean("runNumbers", false);
			refreshStatus();
			return true;
		case R.id.show_vehicle_descriptions:
			RemoteConfig.setBoolean("vehicleDescriptions", true);
			refreshStatus();
			return true;
		case R.id.hide_vehicle_descriptions:
			RemoteConfig.setBoolean("vehicleDescriptions", false);
			refreshStatus();
			return true;
		case R.id.text_message:
			sendTextMessage();
			return true;
		case R.id.street_map:
			RemoteConfig.setInt("trackerMapType", 1);
			setupMap();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppLifecycle.onActivityPaused(this);
		
		if (mapView != null) {
			mapView.onPause();
		}
		
		// Only Single mode saves the split, so Multi's full 1.0 and Global's forced split don't
		// become the next default.
		if (viewMode == QueryMode.Single) {
			RemoteConfig.setFloat("mapSplitRatio", splitLayout.getSplitPoint());
		}
		
		// Removes the pending tick so the self-reposting loop stops; onResume starts a new one,
		// and without this each resume would add another loop.
		handler.removeCallbacksAndMessages(null);
		
		if (bannerController != null) {
			bannerController.onPause();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt on every prepare, so entries removed last time come back before the
		// checks below.
		menu.clear();

		AlarmStatus alarmStatus = getController().queryStruct(
			ApiCommand.ServiceDetail_GetAlarmStatus, AlarmStatus.class);
		getMenuInflater().inflate(R.menu.sd, menu);
		
		// Alarm entries: hasAlarm keeps only "view"; otherwise canSetAlarm keeps only "set";
		// otherwise neither shows.
		if (alarmStatus.hasAlarm) {
			menu.removeItem(R.id.set_alarm);
		} else if (alarmStatus.canSetAlarm) {
			menu.removeItem(R.id.view_alarm);
		} else {
			menu.removeItem(R.id.view_alarm);
			menu.removeItem(R.id.set_alarm);
		}
		
		boolean runNumbersAvailable = getController().queryBoolean(ApiCommand.ServiceDetail_IsRunNumberAvailable);
		// At most one entry of each show/hide pair stays: if run numbers are available and shown,
		// only hide remains; if they are available but not shown, only show remains; if they are
		// unavailable, neither does.
		if (!runNumbersAvailable || RemoteConfig.getBoolean("runNumbers")) {
			menu.removeItem(R.id.show_run_numbers);
		}
		if (!runNumbersAvailable || !RemoteConfig.getBoolean("runNumbers")) {
			menu.removeItem(R.id.hide_run_numbers);
		}

		boolean vehicleDescriptionsAvailable = getController().queryBoolean(ApiCommand.ServiceDetail_IsVehicleDescriptionAvailable);
		if (!vehicleDescriptionsAvailable || RemoteConfig.getBoolean("vehicleDescriptions")) {
			menu.removeItem(R.id.show_vehicle_descriptions);
		}
		if (!vehicleDescriptionsAvailable || !RemoteConfig.getBoolean("vehicleDescriptions")) {
			menu.removeItem(R.id.hide_vehicle_descriptions);
		}
		
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			menu.removeItem(R.id.text_message);
		}

		// Each map entry offers the other type: type 0 keeps only street_map, type 1 keeps only
		// rail_map, and without rail map support both are removed.
		if (!railMapEnabled || RemoteConfig.getInt("trackerMapType") == 0) {
			menu.removeItem(R.id.rail_map);
		}
		if (!railMapEnabled || RemoteConfig.getInt("trackerMapType") == 1) {
			menu.removeItem(R.id.street_map);
		}

		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppLifecycle.onActivityResumed(this);
		
		// Returns before the map is touched or the tick loop starts, since the screen is closing.
		if (AppLifecycle.wasTripsReset()) {
			finish();
			return;
		}
		
		if (mapView != null) {
			mapView.onResume();
		}

		// Re-reads everything the Controller may have changed while paused, before the tick loop
		// starts again.
		refreshQuery();
		updateProgress();
		updateVehicles();
		refreshStatus();
		
		if (bannerController != null) {
			bannerController.onResume();
		}
		
		scheduleTick();
	}
	
	private void buildUi() {
		mapFrame = findViewById(R.id.map_frame);
		// setupMap runs before splitLayout and the status views are looked up; this works because
		// it uses only mapFrame, the Controller and mapView.
		setupMap();

		splitLayout = findViewById(R.id.split);
		// Global opens with a split of 1.0; the other modes use the ratio checked in onCreate.
		if (viewMode == QueryMode.Global) {
			splitLayout.setSplitPoint(1.0f);
		} else {
			splitLayout.setSplitPoint(RemoteConfig.getFloat("mapSplitRatio"));
		}

		divider = findViewById(R.id.divider);
		asterisk = findViewById(R.id.asterisk);
		timetablePages = new ArrayList<TimetableListView>();
		pageCache = new Stack<TimetableListView>();
		
		timetablePager = findViewById(R.id.timetable_pager);
		timetablePager.setAdapter(new TimetablePagerAdapter());
		
		// A negative index means no single query is selected (refreshStatus then shows the global
		// status), so the pager keeps its default page.
		int queryIndex = getController().queryInt(ApiCommand.ServiceDetail_GetQueryIndex);
		TripUtils.log("SDActivity buildUI: query index %d", queryIndex);
		if (queryIndex >= 0) {
			timetablePager.setCurrentItem(queryIndex);
		}

		timetablePager.a(new ServiceDetailPageListener(this));
		
		timerView = findViewById(R.id.timer);
		spinner = findViewById(R.id.spinner);
		serviceInfoText = findViewById(R.id.service_info);
		occupancyLayout = findViewById(R.id.occupancy_layout);
		occupancyText = findViewById(R.id.occupancy);
		statusText1 = findViewById(R.id.status1);
		statusText2 = findViewById(R.id.status2);
		
		// The detector gets only the touches that dispatchTouchEvent routes from the divider.
		gestureDetector = new GestureDetector(this, new MapGestureListener(this));
	}

	private void setupMap() {
		// Tears down any existing map first, so a type switch never leaves two map views in
		// mapFrame.
		removeMap();

		if (railMapEnabled) {
			int trackerMapType = RemoteConfig.getInt("trackerMapType");
			// With rail map support, type 0 gives the list view and type 1 the street map; without
			// it, the street map is always used. Only the street map requests location permission.
			if (trackerMapType == 0) {
				mapView = new ServiceDetailListView(this, getController());
			} else if (trackerMapType == 1) {
				requestLocationPermission();
				mapView = new ServiceMapView(this, getController());
			}
		} else {
			requestLocationPermission();
			mapView = new ServiceMapView(this, getController());
		}
		
		mapView.setListener(this);
		mapFrame.addView(mapView.getView());
		// onResume resumes the map itself, so this covers a map swapped in while the screen is
		// already in the foreground, such as from the menu.
		if (AppLifecycle.getForegroundActivity() == this) {
			mapView.onResume();
		}
		// The new map is brought up to date at once instead of waiting for the next result.
		mapView.updateSourceLocation();
		mapView.centerOnSelection();
		updateVehicles();
	}
	
	private void removeMap() {
		if (mapView != null) {
			mapFrame.removeView(mapView.getView());
			// The map is paused before it is destroyed, the same order the activity's own onPause
			// and onDestroy give it.
			mapView.onPause();
			mapView.onDestroy();
			mapView = null;
		}
	}

	private void updateProgress() {
		// -1 hides both the timer and the spinner, -2 shows the spinner, and any other value is
		// drawn as timer progress; the timer goes INVISIBLE rather than GONE while the spinner
		// shows, so it keeps its space.
		float progress = getController().queryFloat(ApiCommand.ServiceDetail_GetRealTimeProgress);
		if (progress == -1) {
			timerView.setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);
		} else if (progress == -2) {
			timerView.setVisibility(View.INVISIBLE);
			spinner.setVisibility(View.VISIBLE);
		} else {
			timerView.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.INVISIBLE);
			timerView.setProgress(progress);
		}
	}
	
	private void refreshQuery() {
		// Compares the Controller's page count and selected index with the pager's. A count change
		// such as 3 to 4, or an index change such as 1 to 2, rebuilds the pager and jumps without
		// animation; if neither changed, each attached page just refreshes.
		int newQueryCount = getController().queryInt(ApiCommand.ServiceDetail_GetQuerySize);
		int oldSelectedIndex = timetablePager.getCurrentItem();
		int newSelectedIndex =  getController().queryInt(ApiCommand.ServiceDetail_GetQueryIndex);
		
		if (newQueryCount != queryCount || newSelectedIndex != oldSelectedIndex) {
			TripUtils.log("SDActivity: QuerySize %d -> %d QueryIndex %d -> %d",
				queryCount, newQueryCount, oldSelectedIndex, newSelectedIndex);
			// Updated before notifyDataSetChanged, because the adapter's getCount reads it.
			queryCount = newQueryCount;
			
			timetablePager.getAdapter().notifyDataSetChanged();
			
			// A negative index leaves the pager on its current page.
			if (newSelectedIndex >= 0) {
				timetablePager.setCurrentItem(newSelectedIndex, false);
			}
		} else {
			for (TimetableListView currentPage : timetablePages) {
				currentPage.refresh();
			}
		}
	}
	
	final void refreshStatus() {
		// A non-negative index shows that page's status rows; a negative one shows a single line
		// of global status text.
		int queryIndex = getController().queryInt(ApiCommand.ServiceDetail_GetQueryIndex);
		if (queryIndex >= 0) {
			loadStatus(queryIndex);
		} else {
			showGlobalStatus();
		}
	}

	private void showGlobalStatus() {
		String statusText = getController().queryString(ApiCommand.ServiceDetail_GetGlobalStatusText);
		serviceInfoText.setVisibility(View.GONE);
		asterisk.setVisibility(View.GONE);
		occupancyLayout.setVisibility(View.GONE);
		statusText1.setVisibility(View.VISIBLE);
		statusText1.setText(statusText);
		statusText2.setVisibility(View.GONE);
	}

	private void loadStatus(int pageIndex) {
		// Every status view is hidden first, so the items below fill the slots in order and
		// nothing from an earlier page lingers.
		ItemList statusInfo = getController().queryStruct(
			ApiCommand.ServiceDetail_GetStatus, ItemList.class, pageIndex);
		serviceInfoText.setVisibility(View.VISIBLE);
		asterisk.setVisibility(View.GONE);
		occupancyLayout.setVisibility(View.GONE);
		statusText1.setVisibility(View.GONE);
		statusText2.setVisibility(View.GONE);
		
		for (Item item : statusInfo.items) {
			if (item.serviceInfo) {
				// If several items are service info, the last one's name wins.
				serviceInfoText.setText(item.name);
				
				// A Disclaimer item shows the asterisk and stores its text as the asterisk's tag.
				if (item.kind == OccupancyDisplay.Disclaimer) {
					asterisk.setVisibility(View.VISIBLE);
					asterisk.setTag(item.text);
				}
			} else {
				if (item.kind == OccupancyDisplay.Occupancy) {
					occupancyLayout.setVisibility(View.VISIBLE);
					occupancyText.setText(item.name);
					OccupancyView occupancyView = getOccupancyView();
					// The text must be an integer code, because parseInt throws on anything else.
					int occupancyCode = Integer.parseInt(item.text);
					occupancyView.setOccupancy(occupancyCode);
				} else if (item.kind == OccupancyDisplay.CarriageOccupancy) {
					occupancyLayout.setVisibility(View.VISIBLE);
					occupancyText.setText(item.name);
					CarriageOccupancyView occupancyView = getCarriageOccupancyView();
					occupancyView.setOccupancy(item.text);
				} else if (statusText1.getVisibility() == View.GONE) {
					statusText1.setVisibility(View.VISIBLE);
					statusText1.setText(item.name);
				} else if (statusText2.getVisibility() == View.GONE) {
					statusText2.setVisibility(View.VISIBLE);
					statusText2.setText(item.name);
				}
			}
		}
	}
	
	@Override
	public void onResult(int kind, Map map) {
		updateProgress();
		
		if (kind == UpdateKind.DataUpdate.ordinal()) {
			refreshQuery();
			updateVehicles();
		}
		
		refreshStatus();
		
		if (kind == UpdateKind.ShapeUpdate.ordinal()) {
			mapView.updateShape();
		}
	}
	
	final void updateVehicles() {
		List<Vehicle> vehicles;
		
		// Single, the default branch, sends a list holding only the active vehicle, or an empty
		// list; Multi sends all vehicles and keeps the active one; Global sends all vehicles and
		// clears activeVehicle.
		switch (viewMode) {
		default:
			activeVehicle = getController().queryStruct(
				ApiCommand.ServiceDetail_GetActiveVehicle, Vehicle.class);
			vehicles = new ArrayList<Vehicle>();
			if (activeVehicle != null) {
				vehicles.add(activeVehicle);
			}
			break;
		case Multi:
			activeVehicle = getController().queryStruct(
				ApiCommand.ServiceDetail_GetActiveVehicle, Vehicle.class);
			vehicles = getController().queryStructList(
				ApiCommand.ServiceDetail_GetVehicles, Vehicle.class);
			break;
		case Global:
			activeVehicle = null;
			vehicles = getController().queryStructList(
				ApiCommand.ServiceDetail_GetVehicles, Vehicle.class);
			break;
		}
		
		mapView.setVehicles(vehicles);
		
		// The active vehicle is highlighted only while autoCenter is on and the mode is not
		// Global, where activeVehicle is null anyway.
		if (autoCenter && viewMode != QueryMode.Global)
		{
			if (activeVehicle != null) {
				mapView.highlightVehicle(activeVehicle.id);
			}
		}
	}

	/**
	 * Child 0 of occupancyLayout is left alone, and child 1 is the indicator slot shared with
	 * getCarriageOccupancyView. An indicator of the right type is reused; otherwise the other kind
	 * is removed and a new one is appended.
	 */
	private OccupancyView getOccupancyView() {
		if (occupancyLayout.getChildCount() > 1) {
			View view = occupancyLayout.getChildAt(1);
			if (view instanceof OccupancyView) {
				return (OccupancyView)view;
			} else {
				occupancyLayout.removeViewAt(1);
			}
		}
		
		OccupancyView view = new OccupancyView(this);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT, (int)DisplayScale.dp(11));
		params.setMargins((int)DisplayScale.dp(5), 0, 0, 0);
		params.gravity = Gravity.CENTER_VERTICAL;
		occupancyLayout.addView(view, params);
		return view;
	}
	
	private CarriageOccupancyView getCarriageOccupancyView() {
		if (occupancyLayout.getChildCount() > 1) {
			View view = occupancyLayout.getChildAt(1);
			if (view instanceof CarriageOccupancyView) {
				return (CarriageOccupancyView)view;
			} else {
				occupancyLayout.removeViewAt(1);
			}
		}
		
		CarriageOccupancyView view = new CarriageOccupancyView(this);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		params.setMargins((int)DisplayScale.dp(5), 0, 0, 0);
		params.gravity = Gravity.CENTER_VERTICAL;
		occupancyLayout.addView(view, params);
		return view;
	}
	
	private void sendTextMessage() {
		String message = getController().queryString(ApiCommand.ServiceDetail_GetTextMessage);
		
		// An empty message means there is nothing to send, so an error is shown instead of opening
		// an empty SMS.
		if (message.length() == 0) {
			TripUtils.showError(this, "This service does not stop at your destination.");
			return;
		}
		
		// Opens a messaging compose screen with no recipient and the message as the body.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", message);
		sendIntent.putExtra("compose_mode", true);
		startActivity(sendIntent);
	}
	
	private void handleAlarm() {
		AlarmStatus alarmStatus = getController().queryStruct(
			ApiCommand.ServiceDetail_GetAlarmStatus, AlarmStatus.class);
		// hasOtherAlarm is checked first and asks before the other alarm is replaced.
		if (alarmStatus.hasOtherAlarm) {
			String message =
				"There is an existing alarm on another trip. " +
				"You can only have one alarm at a time. ";
			message += "If you continue, your existing alarm will be replaced.";
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("Existing Alarm");
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getController().query(ApiCommand.ServiceDetail_DeleteAlarm);
					// Re-reads the status after deleting, and prompts again if hasOtherAlarm is
					// still set.
					handleAlarm();
				}
			});
			alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertBuilder.show();
		} else if (alarmStatus.hasAlarm) {
			Intent intent = new Intent(this, AlarmViewActivity.class);
			startActivity(intent);
		} else {
			Map info = (Map)getController().query(ApiCommand.ServiceDetail_CreateAlarm);
			Intent intent = new Intent(this, AlarmEditActivity.class);
			intent.putExtra("data", (Serializable)info);
			startActivity(intent);
		}
	}
	
	private void scheduleTick() {
		// Runs 20 ms after posting and re-posts itself each time, so it repeats until onPause
		// removes it.
		handler.postDelayed(() -> {
			updateProgress();
			// Integer division groups times by minute: a last tick at 119999 (minute 1) and a tick
			// now at 120019 (minute 2) differ, so the timetable refreshes.
			long nowMillis = System.currentTimeMillis();
			// Refresh the timetable once a minute.
			if (nowMillis / 60000 != lastTickMillis / 60000) {
				refreshQuery();
			}
			// Stored after the check, so the next tick compares against this one.
			lastTickMillis = nowMillis;
			scheduleTick();
		}, 20);		
	}
	
	@Override public void onVehicleDeselected(Vehicle vehicle) {
		// The vehicle's queryCursor moves the cursor. If the resulting index is negative, nothing
		// else changes.
		getController().query(ApiCommand.ServiceDetail_SetQueryCursor, vehicle.queryCursor);
		// With a valid index, Global becomes Multi. If the vehicle's page is not the current one,
		// only the pager moves here; otherwise the map source, title, vehicles and status are
		// refreshed in place with autoCenter back on.
		int centerIndex = getController().queryInt(ApiCommand.ServiceDetail_GetQueryIndex);
		if (centerIndex >= 0) {
			if (viewMode == QueryMode.Global) {
				viewMode = QueryMode.Multi;
			}
			if (timetablePager.getCurrentItem() != centerIndex) {
				timetablePager.setCurrentItem(centerIndex);
			} else {
				mapView.updateSourceLocation();
				updateTitle();
				autoCenter = true;
				updateVehicles();
				refreshStatus();
			}
		}
	}

	@Override public void onRefreshRequested() {
		// Stops updateVehicles from re-highlighting the active vehicle.
		autoCenter = false;
	}
	
	@Override public void onVehicleSelected(Vehicle vehicle) {
		// In Multi, the split returns to the stored ratio, and any ratio other than exactly 1.0
		// makes setSplitMode switch to Single.
		if (viewMode == QueryMode.Multi) {
			float newSplitPoint = RemoteConfig.getFloat("mapSplitRatio");
			splitLayout.animateSplitPoint(newSplitPoint);
			setSplitMode(newSplitPoint);
		}
	}
	
	@Override public void onVehicleLongPressed(Vehicle vehicle) {
		// Only Multi moves to Global. The cursor is emptied, highlighting stops, and the title and
		// status are redrawn; the vehicle list isn't re-read here and the split stays as it is.
		if (viewMode == QueryMode.Multi) {
			viewMode = QueryMode.Global;
			getController().query(ApiCommand.ServiceDetail_SetQueryCursor, "");
			autoCenter = false;
			updateTitle();
			refreshStatus();
		}
	}
	
	void setSplitMode(float splitPoint) {
		// Exactly 1.0 means Multi and any other value means Single, e.g. 0.3 gives Single. Global
		// never comes from here, so any call made in Global leaves it.
		QueryMode newViewMode = (splitPoint == 1.0f ? QueryMode.Multi : QueryMode.Single);
		if (newViewMode != viewMode) {
			viewMode = newViewMode;
			// updateVehicles runs first so that activeVehicle is current when the map is focused
			// below.
			updateVehicles();
			refreshStatus();
			
			if (newViewMode == QueryMode.Multi) {
				mapView.focusVehicle(activeVehicle != null ? activeVehicle.id : null);
			} else if (newViewMode == QueryMode.Single) {
				mapView.focusVehicle(null);
			}
		}
	}
	
	final void updateTitle() {
		TitleInfo title = getController().queryStruct(
			ApiCommand.ServiceDetail_GetTitle, TitleInfo.class);
		// An empty subtitle clears any earlier one.
		if (title.subtitle.length() == 0) {
			setTitle(title.title);
			getActionBar().setSubtitle(null);
		} else {
			setTitle(title.title);
			getActionBar().setSubtitle(title.subtitle);
		}
	}
	
	/**
	 * Recycles pages: destroyItem parks a page in pageCache, and instantiateItem reuses it with
	 * its query index reset, so only new pages need the click listener; timetablePages tracks the
	 * attached pages.
	 */
	private class TimetablePagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
			timetablePages.remove(object);
			pageCache.push((TimetableListView)object);
		}

		@Override
		public int getCount() {
			return queryCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TimetableListView newPage;
			
			if (pageCache.empty()) {
				newPage = new TimetableListView(SDActivity.this, getController(), position);
				newPage.setOnItemClickListener(SDActivity.this);
			} else {
				newPage = pageCache.pop();
				newPage.setQueryIndex(position);
			}
			
			container.addView(newPage);
			timetablePages.add(newPage);
			return newPage;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
