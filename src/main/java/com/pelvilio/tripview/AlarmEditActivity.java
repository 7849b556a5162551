/*
 * Edits a departure or arrival alarm through a Controller on the EditAlarm screen, seeded with the
 * map passed in the "data" extra. Two action-bar tabs switch the alarm type, and each switch
 * rebuilds the time spinner, plus the distance spinner for arrivals only, from controller options.
 * Spinner choices go back to the controller as indexes and refresh the description. Done asks the
 * controller to validate, then either shows the problem or saves and replaces this screen with
 * AlarmViewActivity.
 */
package com.pelvilio.tripview;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;

import java.util.List;
import java.util.Map;

public class AlarmEditActivity extends BaseActivity
	implements AdapterView.OnItemSelectedListener, ActionBar.TabListener {
	private Spinner timeSpinner, distanceSpinner;
	private ArrayAdapter<String> timeAdapter, distanceAdapter;

	private boolean isArrival() {
		return getController().queryBoolean(ApiCommand.EditAlarm_IsArrival);
	}

	private void save() {
		String result = getController().queryString(ApiCommand.EditAlarm_Check);

		// An empty string from the check means the alarm is valid; any text is the reason shown to
		// the user.
		if (result.length() > 0) {
			TripUtils.showDialog(this, "Invalid Alarm", result);
		} else {
			getController().query(ApiCommand.EditAlarm_Save);

			Intent intent = new Intent(this, AlarmViewActivity.class);
			startActivity(intent);
			// finish() takes the editor off the back stack, so Back from the alarm view does not
			// return here.
			finish();
		}
	}

	private void updateDescription() {
		String s = getController().queryString(ApiCommand.EditAlarm_GetDescription);

		int distanceIndex = getController().queryInt(ApiCommand.EditAlarm_GetDistanceIndex);
		// Only a positive distance index adds the battery note; index 0 leaves the controller's
		// text unchanged, while index 2 appends it.
		if (distanceIndex > 0)
			s += "\n\nNote that the " + "distance alarm will use extra battery, " +
				"so please use it with care.";

		TextView description = findViewById(R.id.description);
		description.setText(s);
	}

	private void refreshSpinners() {
		// Time
		timeAdapter.clear();
		// Both adapters are cleared, so after switching to Departure the hidden distance spinner
		// holds no stale options.
		distanceAdapter.clear();
		List<String> times = getController().queryList(ApiCommand.EditAlarm_GetTimeOptions);
		int timeIndex = getController().queryInt(ApiCommand.EditAlarm_GetTimeIndex);
		timeAdapter.addAll(times);
		// The selection is set after the new options are added so the index refers to the current
		// list.
		timeSpinner.setSelection(timeIndex);

		if (isArrival()) {
			// Distance
			findViewById(R.id.distance_spinner).setVisibility(View.VISIBLE);
			List<String> distances = getController().queryList(ApiCommand.EditAlarm_GetDistanceOptions);
			int indexDistance = getController().queryInt(ApiCommand.EditAlarm_GetDistanceIndex);
			distanceAdapter.addAll(distances);
			distanceSpinner.setSelection(indexDistance);
		} else {
			// Hide distance if departure alarm
			findViewById(R.id.distance_spinner).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.alarm_edit);

		Intent intent = getIntent();
		@SuppressWarnings("unchecked")
		Map<String, Object> values = (Map<String, Object>)intent.getSerializableExtra("data");
		Controller c = new Controller(Screen.EditAlarm, values);
		setController(c);

		timeAdapter = new ArrayAdapter<>(this, R.layout.alarm_spinner_time, android.R.id.text1);
		timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner = findViewById(R.id.time_spinner);
		timeSpinner.setAdapter(timeAdapter);
		timeSpinner.setOnItemSelectedListener(this);

		distanceAdapter = new ArrayAdapter<>(this, R.layout.alarm_spinner_distance, android.R.id.text1);
		distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distanceSpinner = findViewById(R.id.distance_spinner);
		distanceSpinner.setAdapter(distanceAdapter);
		distanceSpinner.setOnItemSelectedListener(this);

		ActionBar bar = getActionBar();
		bar.addTab(bar.newTab().setText("Departure").setTabListener(this));
		bar.addTab(bar.newTab().setText("Arrival").setTabListener(this));
		// The tab for the controller's current type is chosen before tab navigation is turned on;
		// the spinners are filled only from onTabSelected.
		bar.selectTab(bar.getTabAt(isArrival() ? 1 : 0));
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		requestLocationPermission();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.done, menu);
		addDoneButton(menu);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
		// Both spinners share this listener, so the adapter is compared by identity to decide
		// which index command to send.
		if (adapter == timeSpinner) {
			getController().query(
				ApiCommand.EditAlarm_SetTimeIndex,
				pos);
		} else if (adapter == distanceSpinner) {
			getController().query(
				ApiCommand.EditAlarm_SetDistanceIndex,
				pos);
		}

		updateDescription();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.done) {
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLifecycle.onActivityPaused(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLifecycle.onActivityResumed(this);

		if (AppLifecycle.wasTripsReset()) {
			finish();
		} else {
			updateDescription();
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The type comes from the tab label, so "Arrival" here must match the label given in
		// onCreate.
		boolean useArrival = tab.getText().equals("Arrival");
		getController().query(ApiCommand.EditAlarm_SetArrival, useArrival);
		refreshSpinners();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
