/*
 * Lists one folder level of saved trips through a Main screen controller. The adapter keeps no
 * rows of its own: on every call it asks the controller for the count and for each row, which it
 * decodes into a TripDetails or a FolderInfo. Controller results and every resume call
 * notifyDataSetChanged. Opening a folder starts another MainActivity for that folder; opening a
 * trip asks a Trip controller which screen to use.
 */
package com.pelvilio.tripview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.FolderInfo;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.ViewSettings;
import com.pelvilio.tv.GroupRecord;
import com.pelvilio.tv.ItemGroupKind;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.TripDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved trips and folders of the top level, or of the folder named by the "group_id" extra.
 */
public class MainActivity extends BaseActivity implements ResultCallback {
	private BaseAdapter adapter;

	/**
	 * The empty string stands for the top level, both in the controller parameters and in
	 * shouldShowHomeUp.
	 */
	private String getGroupId() {
		String id = getIntent().getStringExtra("group_id");
		return id == null ? "" : id;
	}

	/** Decodes a row as ReorderActivity does: a trip, or else a folder. */
	private Object getRow(int position) {
		// Fetched again on every call, so getView, getItem and the click handler each query the
		// controller.
		Map data = (Map) getController().query(ApiCommand.Main_GetRow, position);
		GroupRecord gr = new GroupRecord();
		gr.read(data);
		// Any group other than Trip is read as a folder.
		if (gr.group == ItemGroupKind.Trip) {
			TripDetails trip = new TripDetails();
			trip.read(data);
			return trip;
		}
		FolderInfo folder = new FolderInfo();
		folder.read(data);
		return folder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);

		Map<String, Object> params = new HashMap<>();
		params.put("groupId", getGroupId());
		Controller controller = new Controller(Screen.Main, params);
		// Results from the controller arrive in onResult, which refreshes the list.
		controller.setListener(this);
		setController(controller);

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return getController().queryInt(ApiCommand.Main_GetRowCount);
			}

			@Override
			public Object getItem(int position) {
				return getRow(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Object row = getItem(position);
				// getCount queries the controller again, so the last-row flag follows the current
				// count.
				boolean last = position == getCount() - 1;
				if (row instanceof TripDetails)
					return RowBinder.bindTripRow(MainActivity.this, (TripDetails) row, null, last);
				return RowBinder.bindFolderRow(MainActivity.this, (FolderInfo) row, null, last);
			}
		};
		ListView list = findViewById(android.R.id.list);
		list.setEmptyView(findViewById(android.R.id.empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			Object row = adapter.getItem(position);
			if (row instanceof TripDetails)
				openTrip(((TripDetails) row).id);
			else if (row instanceof FolderInfo)
				startActivity(new Intent(this, MainActivity.class).putExtra("group_id", ((FolderInfo) row).id));
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The developer menu item stays hidden unless remote config sets showDevSettings.
		menu.findItem(R.id.devel).setVisible(RemoteConfig.getBoolean("showDevSettings"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.new_trip:
				// A new folder may be offered only at the top level, where the group id is empty;
				// the group id is passed on in either case.
				startActivity(new Intent(this, NewTripActivity.class)
						.putExtra("allow_new_folder", getGroupId().isEmpty()).putExtra("group_id", getGroupId()));
				return true;
			case R.id.maps:
				startActivity(new Intent(this, SelectDatabaseActivity.class));
				return true;
			case R.id.reorder:
				startActivity(new Intent(this, ReorderActivity.class).putExtra("trip_item_id", getGroupId()));
				return true;
			case R.id.alerts:
				startActivity(new Intent(this, ServiceInfoActivity.class));
				return true;
			case R.id.settings:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
			case R.id.about:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			case R.id.sync:
				startActivity(new Intent(this, SyncActivity.class));
				return true;
			case R.id.devel:
				startActivity(new Intent(this, DevelActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Opens the trip in the view its settings name, as TripActivity.openTripView does. */
	private void openTrip(String tripId) {
		Map<String, Object> params = new HashMap<>();
		params.put("tripId", tripId);
		Controller trip = new Controller(Screen.Trip, params);
		ViewSettings flags = trip.queryStruct(ApiCommand.Trip_GetViewSettings, ViewSettings.class);
		// Only the view settings are needed, so the controller is destroyed before the screen is
		// chosen.
		trip.destroy();

		// viewStyle 0 opens the summary screen; any other value opens the indicator screen.
		Intent intent = new Intent(this, flags.viewStyle == 0 ? SummaryActivity.class : IndicatorActivity.class);
		intent.putExtra("trip_item_id", tripId);
		// Passes the raw extra, so at the top level this is null rather than the empty string that
		// getGroupId gives.
		intent.putExtra("group_id", getIntent().getStringExtra("group_id"));
		// An interstitial still loading is waited for on the progress screen, which then opens the trip.
		InterstitialAdController ads = InterstitialAdController.getInstance();
		if (ads != null && ads.isReadyToShow())
			intent = new Intent(this, ProgressActivity.class).putExtra("intent", intent);
		startActivity(intent);
	}

	@Override
	public boolean shouldShowHomeUp() {
		// Only folder screens, which have a non-empty group id, show the up button.
		return getGroupId().length() > 0;
	}

	@Override
	public void onResult(int tag, Map values) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLifecycle.onActivityPaused(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLifecycle.onActivityResumed(this);
		// The home screen stays after a trips reset; it clears the flag the other screens close on.
		AppLifecycle.setTripsReset(false);
		// Rows may have changed while other screens were on top, so the list rereads on every
		// resume.
		adapter.notifyDataSetChanged();
		// Reloads the interstitial each time this screen comes back, if there is one.
		if (InterstitialAdController.getInstance() != null)
			InterstitialAdController.getInstance().reload();
	}
}
