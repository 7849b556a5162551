/*
 * Shows the current alarm from a Controller on the Alarm screen and lets the user delete it. Both
 * the view and the menu query the alarm's view info; a null result means there is no alarm, which
 * shows the hint, hides both panels and removes Delete. The view is rebuilt on resume and on every
 * controller result through ResultCallback. The deleted flag stops those rebuilds after deletion.
 */
package com.pelvilio.tripview;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.AlarmViewInfo;

import java.util.Map;

public class AlarmViewActivity extends BaseActivity implements ResultCallback {
	/**
	 * Set once deletion is confirmed; after that refreshView() returns at once, since the activity
	 * is finishing.
	 */
	private boolean deleted;

	private void showDeleteConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete Alarm");
		builder.setMessage("Are you sure you want to delete this alarm?");

		builder.setPositiveButton("Delete", (dialog, which) -> {
			// The flag is set before the delete query, so a controller result during or after it
			// does not redraw the removed alarm.
			deleted = true;
			getController().query(ApiCommand.Alarm_Delete);
			dialog.dismiss();
			finish();
		});

		builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
		builder.show();
	}

	private void refreshView() {
		if (deleted)
			return;

		TextView txtDescription = findViewById(R.id.title);
		View txtPrompt = findViewById(R.id.hint);

		AlarmViewInfo info = getController().queryStruct(ApiCommand.Alarm_GetViewInfo, AlarmViewInfo.class);

		if (info != null) {
			txtDescription.setText(info.description);
			txtDescription.setVisibility(View.VISIBLE);
			txtPrompt.setVisibility(View.GONE);
		} else {
			txtDescription.setVisibility(View.GONE);
			txtPrompt.setVisibility(View.VISIBLE);
		}

		// Fill or hide the time panel
		if (info != null) {
			findViewById(R.id.time_panel).setVisibility(View.VISIBLE);
			TextView txtTime = findViewById(R.id.scheduled_time);
			txtTime.setText(info.scheduledTime);

			TextView txtAlarmTime = findViewById(R.id.alarm_time);
			txtAlarmTime.setText(info.alarmTime);

			TextView txtRemainingTime = findViewById(R.id.remaining_time);
			txtRemainingTime.setText(info.remainingTime);
		} else {
			findViewById(R.id.time_panel).setVisibility(View.GONE);
		}

		// Fill or hide the distance panel
		if ((info != null) && (info.alarmDistance.length() > 0)) {
			findViewById(R.id.distance_panel).setVisibility(View.VISIBLE);
			TextView txtDistance = findViewById(R.id.alarm_distance);
			txtDistance.setText(info.alarmDistance);

			TextView txtRemainingDistance = findViewById(R.id.remaining_distance);
			txtRemainingDistance.setText(info.remainingDistance);
		} else {
			findViewById(R.id.distance_panel).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_view);

		Controller c = new Controller(Screen.Alarm);
		c.setListener(this);
		setController(c);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			showDeleteConfirmation();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLifecycle.onActivityPaused(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The menu is cleared and inflated again each time it is prepared, so Delete reappears
		// once an alarm exists again.
		menu.clear();
		getMenuInflater().inflate(R.menu.alarm_view, menu);

		// Only show the delete item when there is an alarm
		AlarmViewInfo info = getController().queryStruct(ApiCommand.Alarm_GetViewInfo, AlarmViewInfo.class);
		if (info == null)
			menu.removeItem(R.id.delete);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLifecycle.onActivityResumed(this);

		if (AppLifecycle.wasTripsReset()) {
			finish();
		} else {
			refreshView();
		}
	}

	@Override
	public void onResult(int command, Map data) {
		// The data is ignored; every result causes a full query again through refreshView().
		refreshView();
	}
}
