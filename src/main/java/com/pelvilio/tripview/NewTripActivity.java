/*
 * Lists the ways to start building a trip, grouped under route titles, followed by a row for
 * managing timetables. All of this data comes from a controller on the Build screen. loadItems
 * flattens the controller's route options into items, and TripAdapter draws each item by its type.
 * Tapping a create item opens BuildTripActivity with a database and a starting state, adding
 * extend flags when the intent asks to extend a trip. A child that returns RESULT_OK passes its
 * result through and closes this activity. The list and the update banner reload on every resume
 * and on every controller result.
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.RouteInfo;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.StopRef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewTripActivity extends BaseActivity
	implements AdapterView.OnItemClickListener, ResultCallback {

	private AutoUpdateView updateBanner;
	/**
	 * Read once from the "extend" intent extra. It changes both the title and the extras sent to
	 * BuildTripActivity.
	 */
	private boolean extendMode;
	private List<TripItem> items;

	private TripAdapter adapter;

	private ListView listView;

	/**
	 * One list row. Title rows use only label, Manage rows use label as their detail text, and
	 * Create rows use every field.
	 */
	private static class TripItem {
		ItemType type;
		int icon;
		int color;
		String label;
		String database;
		int state;
	}

	enum ItemType {
		Title, Create, Manage
	}

	/**
	 * Rebuilds items from scratch: one Title per route followed by one Create per stop, then a
	 * fixed Timetables title and a Manage row. Example: two routes with 3 and 1 stops give 2 + 4 +
	 * 2 = 8 items.
	 */
	private void loadItems() {
		List<RouteInfo> routes = getController().queryStructList(
			ApiCommand.Build_GetOptions, RouteInfo.class);

		items.clear();

		for(RouteInfo route : routes) {
			TripItem divider = new TripItem();
			divider.type = ItemType.Title;
			divider.label = route.name;
			items.add(divider);

			for(StopRef stop : route.stops) {
				TripItem item = new TripItem();
				item.type = ItemType.Create;
				item.icon = TripUtils.iconResource(stop.code);
				item.color = route.number;
				item.label = stop.name;
				item.database = route.code;
				// The stop kind picks the starting state sent to BuildTripActivity. A kind without
				// a case here leaves the int default of 0.
				switch(stop.stopKind) {
				case Route:
					item.state = 201;
					break;
				case Stop:
					item.state = 102;
					break;
				case LongStop:
					item.state = 101;
					break;
				case Suburb:
					item.state = 301;
					break;
				}

				items.add(item);
			}
		}

		{
			TripItem divider = new TripItem();
			divider.type = ItemType.Title;
			divider.label = "Timetables";
			items.add(divider);

			TripItem manage = new TripItem();
			manage.type = ItemType.Manage;
			manage.label = getController().queryString(ApiCommand.Build_GetTimetableSummary);
			items.add(manage);
		}
	}

	private void refreshUpdateBanner(){
		if(getController().queryBoolean(ApiCommand.Build_GetUpdateAvailable)) {
			updateBanner.setVisibility(View.VISIBLE);
		} else {
			updateBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Any request, whether a trip build or a new folder, that returns OK passes its result up and
	 * closes this screen. A cancelled child leaves it open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_trip);

		// Set as the default so leaving without picking anything reports a cancel.
		setResult(Activity.RESULT_CANCELED);

		Controller controller = new Controller(Screen.Build);
		// Controller results arrive in onResult, which reloads the list.
		controller.setListener(this);
		setController(controller);

		extendMode = getIntent().getBooleanExtra("extend", false);

		if(extendMode) {
			setTitle("Extend Trip");
		}

		items = new ArrayList<>();

		adapter = new TripAdapter();

		listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setVerticalFadingEdgeEnabled(false);

		// Empty footer adds space at the bottom of the list.
		View footerView = getLayoutInflater().inflate(R.layout.new_trip_title, null);
		((TextView)footerView.findViewById(R.id.text)).setText("");
		// The footer is not selectable, so taps on it never reach onItemClick.
		listView.addFooterView(footerView, null, false);
		listView.setFooterDividersEnabled(false);
		listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

		updateBanner = new AutoUpdateView(this);
		((ViewGroup)findViewById(R.id.root)).addView(updateBanner, 0);
		updateBanner.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.new_trip, menu);

		// New Folder is offered only when the caller sets allow_new_folder.
		if(!getIntent().getBooleanExtra("allow_new_folder", false)) {
			menu.removeItem(R.id.new_folder);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(updateBanner != null) {
			updateBanner.destroyController();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes items directly. This holds because the list has no header views and the
		// footer is not clickable.
		TripItem item = items.get(position);

		if(item.type == ItemType.Create) {
			Intent intent = new Intent(this, BuildTripActivity.class);
			int state = item.state;
			if(extendMode) {
				String extendDb = getIntent().getStringExtra("extend_db");
				String extendLocation = getIntent().getStringExtra("extend_location");

				intent.putExtra("extend", true);
				intent.putExtra("allow_wildcards", false);

				// Only when extending from a Stop item in the trip's own database does the state
				// become 103, with the trip's location passed as the source. Every other item
				// keeps its state.
				if(state == 102 && extendDb.equals(item.database)) {
					state = 103;
					intent.putExtra("src_location", extendLocation);
				}
			}

			intent.putExtra("database", item.database);
			intent.putExtra("group_id", getIntent().getStringExtra("group_id"));
			intent.putExtra("state", state);

			// Request code 1, answered in onActivityResult.
			startActivityForResult(intent, 1);
		} else if(item.type == ItemType.Manage) {
			Intent intent = new Intent(this, TimetableListActivity.class);
			startActivity(intent);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.new_folder:
				// The controller's new-group data is passed as a Serializable map for
				// EditFolderActivity to fill in, using request code 2.
				@SuppressWarnings("unchecked") Map<String, Object> init =
					(Map<String, Object>)getController().query(ApiCommand.Build_CreateGroup);

				Intent intent = new Intent(this, EditFolderActivity.class);
				intent.putExtra("title", "New Folder");
				intent.putExtra("data", (Serializable)init);
				startActivityForResult(intent, 2);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLifecycle.onActivityPaused(this);
		updateBanner.stopUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateBanner.refreshStatus();
		updateBanner.startUpdates();
		AppLifecycle.onActivityResumed(this);

		// If trips were reset while this screen was away, it closes without loading anything.
		if(AppLifecycle.wasTripsReset()) {
			finish();
			return;
		}

		// Reloading on every resume picks up changes made in child screens such as the timetable
		// list.
		loadItems();
		adapter.notifyDataSetChanged();
		refreshUpdateBanner();
	}

	/**
	 * The handle and result are ignored. Any controller result triggers a full reload.
	 */
	public void onResult(int requestHandle, Map result) {
		refreshUpdateBanner();
		loadItems();
		adapter.notifyDataSetChanged();
	}

	class TripAdapter extends BaseAdapter {

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a new view for the item's type and ignores convertView. Title rows
		 * have no click action, because onItemClick acts only on Create and Manage.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TripItem item = (TripItem)getItem(position);

			switch(item.type) {
			case Create: {
				View view = getLayoutInflater().inflate(R.layout.new_trip_row, null);
				((TextView)view.findViewById(R.id.text)).setText(item.label);
				// The stop icon is tinted with the route's number, which loadItems stores as the
				// color.
				Drawable drawable = TripUtils.tintDrawable(
					getApplicationContext(), item.icon, item.color);
				((ImageView)view.findViewById(R.id.icon)).setImageDrawable(drawable);
				return view;
			}
			case Title: {
				View view = getLayoutInflater().inflate(R.layout.new_trip_title, null);
				((TextView)view.findViewById(R.id.text)).setText(item.label);
				return view;
			}
			case Manage: {
				View view = getLayoutInflater().inflate(R.layout.new_trip_row_manage, null);
				((TextView)view.findViewById(R.id.detail)).setText(item.label);
				return view;
			}
			}

			return null;
		}
	}
}
