/*
 * Shared base for screens that show a single trip. onCreate builds a Controller for Screen.Trip
 * from the intent's trip id, finishes if that controller is inactive, and registers itself as the
 * controller's result listener. Queries to the controller fill the title, the status toolbar, the
 * update banner and the alert banner. These are refreshed on resume and again whenever onResult
 * reports a change. Toggling the view style or reversing the trip starts the summary or indicator
 * screen and finishes this one, and a successful edit relaunches the same intent.
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.ViewSettings;
import com.pelvilio.tv.NameValue;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.QueryInfo;
import com.pelvilio.tv.TitleInfo;
import com.pelvilio.tv.UpdateType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TripActivity extends BaseActivity implements 
		ResultCallback, View.OnClickListener {

	/**
	 * Null whenever no alert is shown.
	 */
	protected View alertView;

	protected AutoUpdateView updateBanner;
	protected String groupId;
	protected String tripId;

	private ViewSettings getViewSettings() {
		return getController().queryStruct(ApiCommand.Trip_GetViewSettings, ViewSettings.class);
	}

	/**
	 * The style is read back from the controller, so a value just written by toggleViewStyle takes
	 * effect.
	 */
	private void openTripView() {
		ViewSettings flags = getViewSettings();
		// View style 0 opens the summary screen. Any other opens the indicator screen.
		Class<?> screenClass = flags.viewStyle == 0 ? SummaryActivity.class : IndicatorActivity.class;

		Intent intent = new Intent(this, screenClass);
		intent.putExtra("trip_item_id", tripId);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// This screen is replaced rather than stacked, and the two screens fade between each
		// other.
		finish();
	}

	private void reverseTrip() {
		// The trip is reversed on the controller first, then a fresh screen is opened to load the
		// new direction.
		getController().query(ApiCommand.Trip_Reverse, false);
		openTripView();
	}

	private void updateAlert() {
		NameValue summary = getController().queryStruct(ApiCommand.Trip_GetAlertSummary, NameValue.class);

		ViewGroup frame = findViewById(R.id.root);

		// An empty summary name means there is no alert.
		if (summary.name.length() > 0) {
			if (alertView == null) {
				alertView = getLayoutInflater().inflate(R.layout.alert, null);
				// The listener is attached only once. It fetches the alert query at click time, so
				// it always reflects the current alert.
				alertView.setOnClickListener(view -> {
                    Intent intent = new Intent(this, ServiceInfoActivity.class);
                    Object alertQuery = getController().query(ApiCommand.Trip_GetAlertQuery);
                    intent.putExtra("alert_query", (Serializable) alertQuery);
                    startActivity(intent);
                });

				// Index 0 places the alert at the top of the root layout, above the update banner.
				frame.addView(alertView, 0);
			}

			((TextView) alertView.findViewById(R.id.title)).setText(summary.name);
			((TextView) alertView.findViewById(R.id.text)).setText(summary.value);

		} else if (alertView != null) {
			frame.removeView(alertView);
			alertView = null;
		}
	}

	private void refreshUpdateNotice() {
		if (getController().queryBoolean(ApiCommand.Trip_GetUpdateAvailable))
			updateBanner.setVisibility(View.VISIBLE);
		else
			updateBanner.setVisibility(View.GONE);
	}

	private void updateTitle() {
		TitleInfo record = getController().queryStruct(ApiCommand.Trip_GetTitle, TitleInfo.class);

		// plainTitle selects a plain title and subtitle. Otherwise a custom TitleView is used, and
		// tapping it reverses the trip.
		if (record.plainTitle) {
			setTitle(record.title);
			getActionBar().setSubtitle(record.subtitle);
		} else {
			TitleView titleView = getTitleView();

			titleView.setTopText(record.title);
			titleView.setBottomText(record.subtitle);
			titleView.setDrawReverse(record.reversible);
			titleView.setOnClickListener(view -> {
                reverseTrip();
            });
		}
	}

	private void updateStatusText() {
		View toolbar = findViewById(R.id.realtime_toolbar);
		String text = getController().queryString(ApiCommand.Trip_GetStatusText);

		// Empty status text hides the whole toolbar.
		if (text.length() == 0) {
			toolbar.setVisibility(View.GONE);
		} else {
			toolbar.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.status)).setText(text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from editTrip. Relaunching the same intent reloads the screen with
		// the edited trip.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// reload activity
			startActivity(getIntent());
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tracker:
			{
				int infoIndex = getController().queryInt(ApiCommand.Trip_GetSyncIndex);
				// A negative index means there is nothing to track.
				if (infoIndex < 0)
					return;

				List<QueryInfo> infoItems = getController().
						queryStructList(ApiCommand.Trip_GetQueryInfo, QueryInfo.class, Integer.valueOf(infoIndex));

				// Only the first query info is passed on.
				if (infoItems.size() > 0) {
					Intent intent = new Intent(this, SDActivity.class);
					intent.putExtra("global_mode", true);
					intent.putExtra("query_info", infoItems.get(0));
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		tripId = intent.getStringExtra("trip_item_id");
		groupId = intent.getStringExtra("group_id");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tripId", tripId);

		Controller controller = new Controller(Screen.Trip, params);
		// Returning before setController leaves the controller null, and the base class's
		// lifecycle hooks allow for that.
		if (!controller.isActive()) {
			finish();
			return;
		}

		setController(controller);
		// The listener is registered before the first query, so later results reach onResult.
		controller.setListener(this);

		updateTitle();

		InterstitialAdController adController = InterstitialAdController.getInstance();
		// The ad is shown only if a controller instance exists and an ad has already loaded.
		if (adController != null && adController.isLoaded())
			adController.tryShow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The banner is null if onCreate finished early or the subclass never added it.
		if (updateBanner != null) {
			updateBanner.destroyController();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.view_style:
			toggleViewStyle();
			return true;
		case R.id.edit_trip:
			editTrip();
			return true;
		case R.id.delete_trip:
			confirmDeleteTrip();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// updateBanner is not null-checked here or in onResume. A subclass must call addUpdateBanner
		// before the activity resumes.
		updateBanner.stopUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// super.onResume has already started the controller, so the queries below run against a
		// started controller.
		updateBanner.startUpdates();
		updateStatusText();
		refreshUpdateNotice();
		updateAlert();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The layout must contain a view with id tracker.
		findViewById(R.id.tracker).setOnClickListener(this);
	}

	protected void toggleViewStyle() {
		ViewSettings flags = getViewSettings();
		// Flips the view style between 0 and 1.
		flags.viewStyle = flags.viewStyle == 0 ? 1 : 0;

		// The flipped style is saved before reopening, because openTripView reads it back.
		getController().query(ApiCommand.Trip_SetViewSettings, flags);
		openTripView();
	}

	protected void addUpdateBanner() {
		updateBanner = new AutoUpdateView(this);

		ViewGroup frame = findViewById(R.id.root);
		frame.addView(updateBanner, 0);
		// The banner stays hidden until refreshUpdateNotice finds an update.
		updateBanner.setVisibility(View.GONE);		
	}

	protected void confirmDeleteTrip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete Trip");
		builder.setMessage("Are you sure you want to delete this trip?");

		builder.setPositiveButton("Delete", (di, i) -> {
            // A short-lived controller for Screen.Main deletes the row and is destroyed at once,
            // then this screen closes.
            Controller controller = new Controller(Screen.Main);
            controller.query(ApiCommand.Main_DeleteRow, tripId);
            controller.destroy();

            finish();
        });

		builder.setNegativeButton("Cancel", new DismissDialogListener());
		builder.show();
	}

	protected void editTrip() {
		Intent intent = new Intent(this, EditTripActivity.class);

		Map<String, String> data = (Map<String,String>) getController().query(ApiCommand.Trip_GetTrip);

		intent.putExtra("data", (Serializable) data);
		intent.putExtra("group_id", groupId);

		// Request code 1 links the editor's result to onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onResult(int update, Map dataMap) {
		// Only timetable updates affect the update notice. The status and alert are refreshed for
		// every result.
		if (update == UpdateType.TimetableUpdate.ordinal())
			refreshUpdateNotice();

		updateStatusText();
		updateAlert();
	}
}
