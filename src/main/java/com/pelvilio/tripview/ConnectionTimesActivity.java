package com.pelvilio.tripview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ConnectionTime;

import java.io.Serializable;
import java.util.List;

/**
 * Edits the minimum interchange time of each connection, held in ConnectionTime.seconds.
 * Done returns the edited list as "data".
 */
public class ConnectionTimesActivity extends BaseActivity
		implements
			AdapterView.OnItemClickListener {
	// member variables

	private ListView listView;
	private IntervalAdapter adapter;
	private List<ConnectionTime> connections;

	/*
	 * private members
	 */

	private String formatInterval(int interval) {
		// -60 stands for Automatic. Other values are seconds shown in whole minutes, for example
		// 120 gives "2 Minutes".
		if (interval == -60)
			return "Automatic";

		if (interval == 60)
			return "1 Minute";

		return (interval / 60) + " Minutes";
	}

	private void returnResult() {
		Intent intent = new Intent();
		// The same ConnectionTime objects that were edited in place are returned.
		intent.putExtra("data", (Serializable) connections);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	// Called when the activity is first created.

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_times);

		// restore connections from intent
		connections = (List<ConnectionTime>) getIntent().getSerializableExtra("data");

		TextView tv;

		// setup list header
		View headerView = getLayoutInflater().inflate(
				R.layout.connection_times_header, null);

		// setup list footer
		View footerView = getLayoutInflater().inflate(R.layout.list_footer,
				null);
		tv = footerView.findViewById(R.id.text);
		tv.setText("Set the minimum time between connecting services at interchanges.");

		// setup list
		adapter = new IntervalAdapter();
		listView = findViewById(android.R.id.list);
		// The header and footer cannot be selected. The header shifts list positions by one, so
		// onItemClick uses the id instead.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// make sure that the footer does not get the selection.
		footerView.setFocusable(false);
	}

	// Initiate the contents of the menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.done, menu);

		addDoneButton(menu);
		return true;
	}

	// Called when a connection is selected
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id is the adapter's position from getItemId, which excludes the header.
		showIntervalDialog(connections.get((int) id));
	}

	// Called when an menu item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.done:
				returnResult();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Called when you are no longer visible to the user. You will next receive
	 * either onStart(), onDestroy(), or nothing, depending on later user
	 * activity
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppLifecycle.onActivityPaused(this);
	}

	/*
	 * Called after your activity has been stopped, prior to it being started
	 * again (via onStart())
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppLifecycle.onActivityResumed(this);
		if (AppLifecycle.wasTripsReset()) {
			finish();
		}
	}

	public void showIntervalDialog(final ConnectionTime connection) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Connection Time");

		// Item i stands for (i - 1) * 60 seconds. Index 0 is Automatic (-60), index 1 is 0 minutes
		// and index 30 is 29 minutes.
		final String[] items = new String[31];
		for (int i = 0; i < items.length; ++i)
			items[i] = formatInterval((i - 1) * 60);

		// This is the inverse of the mapping above: -60 gives index 0 and 300 gives index 6. Times
		// are expected between -60 and 1740 in steps of 60.
		builder.setSingleChoiceItems(items, (connection.seconds / 60) + 1,
				(dialog, which) -> {
					dialog.cancel();
					// The choice is stored right away but only leaves this screen when Done is
					// pressed.
					connection.seconds = (which - 1) * 60;
					adapter.notifyDataSetChanged();
				});

		builder.create().show();
	}

	/*
	 * private classes
	 */

	class IntervalAdapter extends BaseAdapter {
		public int getCount() {
			return connections.size();
		}

		public Object getItem(int position) {
			return connections.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ConnectionTime connection = connections.get(position);

			View view = getLayoutInflater().inflate(
					R.layout.connection_times_row, null);

			TextView tv;
			tv = view.findViewById(R.id.label);
			tv.setText(connection.label);

			tv = view.findViewById(R.id.value);
			tv.setText(formatInterval(connection.seconds));

			return view;
		}
	}
}
