/*
 * Shows the controller's trip rows in a list and keeps the list scrolled to the controller's sync
 * index. Each row view is filled from a TripRow queried by position. Controller updates arrive in
 * onResult, which refreshes the adapter, posts a scroll to the UI handler, shows the footer
 * spinner while more data is available, and swaps between the list and the no-services view. The
 * menu opens a date picker that jumps to a time, cycles display modes, or edits the locked flag in
 * the view settings. A row tap opens a detail or connection screen, and an alert tap opens service
 * info; lastSyncIndex is shared by the scroll methods and the settings dialog.
 */
package com.pelvilio.tripview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.AttributeList;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.ViewSettings;
import com.pelvilio.tv.TripRow;
import com.pelvilio.tv.QueryInfo;
import com.pelvilio.tv.TimeRecordList;
import com.pelvilio.tv.UpdateType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SummaryActivity extends TripActivity implements
		AdapterView.OnItemClickListener, TripRowView.AlertListener
{
	/**
	 * Spinner in the list footer; onResult shows it while the controller reports more data
	 * available.
	 */
	private ProgressBar progressBar;
	private ListView listView;
	private RowAdapter rowAdapter;
	/**
	 * Defers scrolls until after the list has taken in an adapter change; onPause drops all of its
	 * queued callbacks.
	 */
	private Handler uiHandler;
	/**
	 * Sync index last scrolled to; autoScroll measures both the user's scroll position and the new
	 * sync index against it.
	 */
	private int lastSyncIndex;
	/**
	 * Created only in the lite build and null otherwise, which is why pause and resume check it.
	 */
	private BannerAdController bannerController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		TripUtils.log("SummaryActivity: onCreate");
		super.onCreate(savedInstanceState);
		// Without a controller, setup stops here, before the layout or any field is set.
		if (getController() == null)
			return;
		setContentView(R.layout.summary_view);

		uiHandler = new Handler();

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.summary_footer, null, false);
		progressBar = view.findViewById(R.id.spinner);

		rowAdapter = new RowAdapter();
		listView = findViewById(android.R.id.list);
		// The footer is added before the adapter is set and is marked not selectable, so tapping
		// the spinner row never reaches onItemClick.
		listView.addFooterView(view, null, false);
		listView.setAdapter(rowAdapter);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		// Jumps without animation and records lastSyncIndex, so later autoScroll calls have a
		// baseline.
		scrollToSyncIndex();

		if (AppInfo.isLite())
			bannerController = new BannerAdController(this, -1, RemoteConfig.getString("adSummary"));

		addUpdateBanner();
		updateEmptyState();

		TripUtils.log("Summary onCreate done");
	}

	/**
	 * Holds no rows of its own: count and content are queried from the controller on each call, so
	 * notifyDataSetChanged is all it takes to show new data.
	 */
	class RowAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// An inactive controller is shown as an empty list, without querying the row count.
			if (getController().isActive() == false)
				return 0;
			else
				return getController().queryInt(ApiCommand.Trip_GetRowCount);
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final TripRowView rowView;
			// A new view registers this activity as its alert listener once; a recycled view
			// already has it and is only invalidated.
			if (convertView == null)
			{
				rowView = new TripRowView(SummaryActivity.this);
				rowView.setAlertListener(SummaryActivity.this);
			}
			else
			{
				rowView = (TripRowView) convertView;
				rowView.invalidate();
			}

			// TripRow serves as the row record, and each field maps to the setter on its line. For
			// example, negativeEta marks a negative ETA, which buildContentDescription reads as "ago".
			TripRow options = getController().queryStruct(ApiCommand.Trip_GetRow,
					TripRow.class, position);
			// The position is stored as the view id.
			rowView.setId(position);
			rowView.setEtaValue(options.etaValue);
			rowView.setEtaUnits(options.etaUnits);
			rowView.setNegativeETA(options.negativeEta);
			rowView.setColour(options.colour);
			rowView.setSrcName(options.srcName);
			rowView.setSrcTime(options.srcTime);
			rowView.setDstName(options.dstName);
			rowView.setDstTime(options.dstTime);
			rowView.setStatusColour(options.statusColour);
			rowView.setAlert(options.alert);
			rowView.setAlarm(options.alarm);
			rowView.setOccupancy(options.occupancy);
			rowView.setSlowService(options.slowService);
			rowView.setLeftDesc(options.leftDesc);
			rowView.setRightDesc(options.rightDesc);

			// The accessibility marker is shown only while the remote flag is on; otherwise it is
			// cleared, so a recycled view keeps no stale value.
			if (RemoteConfig.getBoolean("showAccessibility"))
				rowView.setAccessible(options.accessible);
			else
				rowView.setAccessible(false);

			rowView.setContentDescription(buildContentDescription(options));
			return rowView;
		}
	}

	private void autoScroll()
	{
		// Only follow the sync index while the list is still near the last
		// synced position; small jumps are scrolled in a "smooth" manner.
		final int currentIndex = listView.getFirstVisiblePosition();
		TripUtils.log("Autoscroll: FirstVisiblePosition %d LastSyncIndex %d",
				listView.getFirstVisiblePosition(), lastSyncIndex);
		// Example: with first visible row 12 and last sync 10 the gap is 2, so the user is taken
		// to have scrolled away and the list is left alone.
		if (Math.abs(currentIndex - lastSyncIndex) > 1)
			return;

		int syncIndex = getController().queryInt(ApiCommand.Trip_GetSyncIndex);
		TripUtils.log("Autoscroll: Sync index is %d", syncIndex);
		if (syncIndex >= 0)
		{
			// Scroll to the current sync index but only if it's different from
			// the last time we checked.
			final int indexDiff = Math.abs(syncIndex - lastSyncIndex);
			if (indexDiff != 0)
			{
				final boolean animated;
				// Example: last sync 10 and new sync 13 give a gap of 3 and a 400 ms smooth
				// scroll; a new sync of 14 gives 4 and an immediate jump.
				if (indexDiff <= 3)
					animated = true;
				else
					animated = false;
				TripUtils.log("Autoscroll: Syncing to %d Animated %s", syncIndex,
						animated ? "Yes" : "No");
				if (animated)
					listView.smoothScrollToPositionFromTop(syncIndex, 0, 400);
				else
					listView.setSelection(syncIndex);
				// Updated only when a scroll happens, so the next call measures from where the
				// list was moved.
				lastSyncIndex = syncIndex;
			}
		}
	}

	/**
	 * Moves to the sync index whatever the current scroll position; a negative index leaves both
	 * the list and lastSyncIndex unchanged.
	 */
	private void scrollToSyncIndex()
	{
		int syncIndex = getController().queryInt(ApiCommand.Trip_GetSyncIndex);
		TripUtils.log("Syncing to index %d", syncIndex);
		if (syncIndex >= 0)
		{
			lastSyncIndex = syncIndex;
			listView.setSelection(syncIndex);
		}
	}

	private void nextDisplayMode()
	{
		getController().query(ApiCommand.Trip_NextDisplayMode);
	}

	private ViewSettings getViewSettings()
	{
		return getController().queryStruct(ApiCommand.Trip_GetViewSettings, ViewSettings.class);
	}

	/**
	 * Finds the row for a time and retries once after asking the controller to extend to its
	 * maximum range. If there is still no match it falls back to the last row, and on an empty
	 * list it does nothing. The selection is posted so it runs after the list has processed any
	 * adapter change.
	 */
	private void jumpToTime(long time)
	{
		int index = getController().queryInt(ApiCommand.Trip_GetIndexForTime, time);
		if (index < 0)
		{
			TripUtils.log("Extending to maximum range for jump");
			if (getController().queryBoolean(ApiCommand.Trip_ExtendMaxRange))
			{
				// The extended range can add rows, so the adapter is refreshed before the second
				// lookup.
				rowAdapter.notifyDataSetChanged();
				index = getController().queryInt(ApiCommand.Trip_GetIndexForTime, time);
			}
		}
		if (index < 0)
			index = getController().queryInt(ApiCommand.Trip_GetRowCount) - 1;
		if (index >= 0)
		{
			final int targetIndex = index;
			uiHandler.post(new Runnable()
			{
				public void run()
				{
					listView.setSelection(targetIndex);
				}
			});
		}
	}

	private void showSettingsDialog()
	{
		final ViewSettings flags = getViewSettings();

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.trip_settings, null);
		final CheckBox checkBox = view.findViewById(R.id.checkbox);
		checkBox.setChecked(flags.locked);

		new AlertDialog.Builder(this).setView(view).setTitle("Trip Settings").setPositiveButton(
				"OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// The same ViewSettings object from the controller is edited and sent back, so
						// fields not shown in the dialog keep their values.
						flags.locked = checkBox.isChecked();
						getController().query(ApiCommand.Trip_SetViewSettings, flags);
						// Clears the baseline before the posted scrollToSyncIndex, which sets it
						// again if the controller returns a non-negative index.
						lastSyncIndex = -1;
						uiHandler.post(new Runnable()
						{
							public void run()
							{
								scrollToSyncIndex();
							}
						});
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Date records are queried for the first visible row; their index preselects an entry, and
	 * picking one jumps to that record's time.
	 */
	private void showDateDialog()
	{
		final TimeRecordList timeRecords =
				getController().queryStruct(ApiCommand.Trip_GetDateInfo, TimeRecordList.class,
						listView.getFirstVisiblePosition());

		CharSequence[] timeStrings = new CharSequence[timeRecords.records.size()];
		for (int i = 0; i < timeRecords.records.size(); i++)
		{
			// Title and text are inserted as HTML, so any markup in them is rendered.
			timeStrings[i] =
					Html.fromHtml(timeRecords.records.get(i).title + "&nbsp;<font color='gray'>"
							+ timeRecords.records.get(i).text + "</font>");
		}

		new AlertDialog.Builder(this).setTitle("Date").setSingleChoiceItems(timeStrings,
				timeRecords.index, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						jumpToTime(timeRecords.records.get(which).time);
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Reads the row count from the controller directly, not through the adapter; zero hides the
	 * list and shows the no-services view.
	 */
	private void updateEmptyState()
	{
		final int count = getController().queryInt(ApiCommand.Trip_GetRowCount);
		if (count == 0)
		{
			findViewById(R.id.no_services).setVisibility(View.VISIBLE);
			findViewById(android.R.id.list).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.no_services).setVisibility(View.GONE);
			findViewById(android.R.id.list).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both scrolls are posted so they run after the list has processed notifyDataSetChanged. A
	 * sync update jumps straight to the sync index, while any other update goes through
	 * autoScroll, which leaves a list the user has scrolled away from alone.
	 */
	@Override
	public void onResult(int updateType, Map params)
	{
		super.onResult(updateType, params);
		rowAdapter.notifyDataSetChanged();
		if (updateType == UpdateType.DataUpdateSync.ordinal())
			uiHandler.post(new Runnable()
			{
				public void run()
				{
					scrollToSyncIndex();
				}
			});
		else
			uiHandler.post(new Runnable()
			{
				public void run()
				{
					autoScroll();
				}
			});

		final boolean moreDataAvailable =
				getController().queryBoolean(ApiCommand.Trip_IsMoreDataAvailable);
		progressBar.setVisibility(moreDataAvailable ? View.VISIBLE : View.GONE);

		updateEmptyState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Without a controller, false is returned and no menu is shown.
		if (getController() == null)
			return false;
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.summary, menu);

		// The view_style and settings items are hidden when the matching ViewSettings flags are
		// false.
		ViewSettings settings = getViewSettings();
		if (settings.viewStyleShown == false)
			menu.findItem(R.id.view_style).setVisible(false);
		if (settings.settingsShown == false)
			menu.findItem(R.id.settings).setVisible(false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.day:
				showDateDialog();
				return true;
			case R.id.display_mode:
				// A new display mode changes row content, so the adapter is refreshed at once.
				nextDisplayMode();
				rowAdapter.notifyDataSetChanged();
				return true;
			case R.id.settings:
				showSettingsDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause()
	{
		TripUtils.log("SummaryActivity: onPause");
		super.onPause();
		AppLifecycle.onActivityPaused(this);
		// Drops scrolls posted by onResult, jumpToTime or the settings dialog, so none run while
		// paused.
		uiHandler.removeCallbacksAndMessages(null);
		if (bannerController != null)
			bannerController.onPause();
		TripUtils.log("SummaryActivity: onPause done");
	}

	@Override
	public void onResume()
	{
		TripUtils.log("SummaryActivity: onResume");
		super.onResume();
		AppLifecycle.onActivityResumed(this);

		// When trips were reset while this screen was away, it closes instead of refreshing.
		if (AppLifecycle.wasTripsReset())
		{
			finish();
			TripUtils.log("SummaryActivity: onResume done");
			return;
		}

		// Refresh the list and follow the sync index.
		rowAdapter.notifyDataSetChanged();
		autoScroll();

		if (bannerController != null)
			bannerController.onResume();
		TripUtils.log("SummaryActivity: onResume done");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id)
	{
		// Clicks are ignored unless this activity is the current foreground one.
		if (AppLifecycle.getForegroundActivity() != this)
		{
			TripUtils.log("CrCheck: onItemClick for inactive activity");
			return;
		}

		List<QueryInfo> queryInfo =
				getController().queryStructList(ApiCommand.Trip_GetQueryInfo, QueryInfo.class,
						position);
		// Exactly one query record opens the detail screen; zero or several are wrapped in an
		// AttributeList for the connection screen.
		if (queryInfo.size() == 1)
		{
			Intent i = new Intent(SummaryActivity.this, SDActivity.class);
			i.putExtra("query_info", queryInfo.get(0));
			startActivity(i);
		}
		else
		{
			AttributeList attributeList = new AttributeList();
			attributeList.attributes = queryInfo;
			Intent intent = new Intent(SummaryActivity.this, ConnectActivity.class);
			intent.putExtra("connect_params", attributeList);
			startActivity(intent);
		}
	}

	/**
	 * Non-empty fields are joined by single spaces. Example: etaValue "5", etaUnits "min" and
	 * negativeEta give "5 min ago".
	 */
	private String buildContentDescription(TripRow options)
	{
		StringBuilder text = new StringBuilder();
		if (options.etaValue.length() > 0)
			text.append(options.etaValue);
		if (options.etaUnits.length() > 0)
		{
			text.append(" ");
			text.append(options.etaUnits);
		}
		if (options.negativeEta)
			text.append(" ago");
		if (options.srcName.length() > 0)
		{
			text.append(" ");
			text.append(options.srcName);
		}
		if (options.srcTime.length() > 0)
		{
			text.append(" ");
			text.append(options.srcTime);
		}
		if (options.dstName.length() > 0)
		{
			text.append(" ");
			text.append(options.dstName);
		}
		if (options.dstTime.length() > 0)
		{
			text.append(" ");
			text.append(options.dstTime);
		}
		if (options.leftDesc.length() > 0)
		{
			text.append(" ");
			text.append(options.leftDesc);
		}
		if (options.rightDesc.length() > 0)
		{
			text.append(" ");
			text.append(options.rightDesc);
		}
		return text.toString();
	}

	@Override
	public void onAlert(int row)
	{
		// The controller result is passed on unchanged; the cast throws if it is not Serializable,
		// while null passes through.
		Object alertQuery = getController().query(ApiCommand.Trip_GetAlertQueryForRow, row);
		Intent intent = new Intent(SummaryActivity.this, ServiceInfoActivity.class);
		intent.putExtra("alert_query", (Serializable) alertQuery);
		startActivity(intent);
	}
}
