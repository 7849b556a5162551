/*
 * Displays the stops of one service from a journey's query result as a list, and lets the user
 * step to the previous or next service, set or view the single alarm, text an arrival time, or
 * open a street map of the stops. onCreate resolves the route from the intent, then its journey,
 * database and query. queryIndex selects the query node shown, and the rows, title, banner and
 * menu actions all read that node. A ticker, a realtime updater and an alarm listener are started
 * in onResume and stopped in onPause, and each of them triggers redraws.
 */
package com.pelvilio.tripview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.LineDir;
import com.pelvilio.tdb.Query;
import com.pelvilio.tdb.QueryNode;
import com.pelvilio.tdb.RealTimeDelay;
import com.pelvilio.tdb.TDBUtil;
import com.pelvilio.tdb.Time;
import com.pelvilio.tripview.lite.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the timetable of stops for a service.
 * 
 * The timetable typically shows a subset of the stops served by the service.
 */
public class TimetableActivity extends BaseActivity 
	implements AdapterView.OnItemClickListener, RealtimeUpdater.RealtimeListener, Ticker.TickListener,
	AlarmManager.AlarmListener {

	private Database database;
	private Journey journey;
	private Query query;
	/**
	 * The node that was at queryIndex when it was last chosen. reindexQuery uses it to find the
	 * same service again after the query result changes.
	 */
	private QueryNode currentNode;
	private int queryIndex;
	private LayoutInflater inflater;
	private StopRowAdapter adapter;
	private Typeface normalTypeface, boldTypeface;
	private RealtimeUpdater realtimeUpdater;
	private Ticker ticker;
	private Handler handler;
	private ListView listView;
	private View alertView;
	private TextView alertTitle;
	private Route segment;
	private String segmentPath;
	/**
	 * An absolute stop index within the shown node, not a row position, or -1 when this service
	 * holds no alarm. Subtracting the node's start index gives the row.
	 */
	private int alarmStopIndex;
	
	/**
	 * The alarm stop is recomputed before the adapter is notified, so the rows draw the alarm
	 * marker and the menu offers the right alarm item. The scroll is posted instead of run
	 * directly, so it runs on a later pass of the main loop.
	 */
	private void setQueryIndex(int queryIndex) {
		this.queryIndex = queryIndex;
		currentNode = query.getNode(queryIndex);
		updateAlarmStop();
		updateTitle();
		updateServiceInfo();
		handler.postDelayed(scrollToStop, 0);
		adapter.notifyDataSetChanged();
	}
	
	private void updateTitle() {
		int line = LineDir.toLine(query.getNode(queryIndex).getLineDir());
		setTitle(TDBUtil.getLineAbbrev(database, line));
	}

	private void reindexQuery() {
		// If the query result has changed, it could cause the query index to become invalid.
		QueryNode newNode = query.getNode(queryIndex);
		// The two nodes are compared by getImp. When they differ, the stored index now points at
		// another service, and indexForNode finds the shown service's new position.
		if (newNode.getImp() != currentNode.getImp()) {
			int oldIndex = queryIndex;
			queryIndex = query.indexForNode(currentNode);
			TripUtils.log("Query index has changed. %d -> %d", oldIndex, queryIndex);
		}
	}
	
	/**
	 * Words are appended with trailing spaces, then the first letter is capitalised and "service"
	 * is added. For example, the air-con flag with 6 cars gives "air conditioned 6 car " and then
	 * "Air conditioned 6 car service". With no flags and zero cars, the banner is hidden.
	 */
	private void updateServiceInfo() {
		QueryNode node = currentNode;
		int flags = node.getServiceFlags(), cars = node.getNumCars();
		StringBuilder text = new StringBuilder();
		if ((flags & QueryNode.ServiceFlagAirCon) != 0)
			text.append("air conditioned ");
		if ((flags & QueryNode.ServiceFlagAccessible) != 0)
			text.append("accessible ");
		if (cars > 0)
			text.append(cars).append(" car ");
		if (text.length() > 0) {
			// Capitalise first char
			text.setCharAt(0, Character.toUpperCase(text.charAt(0)));
			alertTitle.setText(text.append("service").toString());
			alertView.setVisibility(View.VISIBLE);
		}
		else
			alertView.setVisibility(View.GONE);
	}
	

	private void setAlarm() {
		// There are three cases: the service doesn't stop at the destination (index -1); another
		// alarm already exists; or the alarm editor can open with this service's values.
		if (query.getNode(queryIndex).getDstIndex() == -1)
			TripUtils.showError(this, "This service does not stop at your destination. Alarms are not supported for this service.");
		else if (null != AlarmManager.getInstance().getAlarm()) {
			// There's an existing alarm
			String message = "There is an existing alarm on another trip. " +
					"You can only have one alarm at a time. " +
					"If you continue, your existing alarm will be replaced.";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Existing Alarm");
			builder.setMessage(message);
			builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The existing alarm is cleared and setAlarm is entered again, so the checks
					// run afresh.
					AlarmManager.getInstance().setAlarm(null);
					dialog.dismiss();
					setAlarm();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		else {
			// No pre-existing alarm
			Intent intent = new Intent(this, AlarmEditActivity.class);
			intent.putExtra("data", serviceValues(database, query.getNode(queryIndex)));
			startActivity(intent);
		}
	}

	/**
	 * The service as the alarm screens take it: its database, line, stops, start time and day.
	 */
	static HashMap<String, Object> serviceValues(Database database, QueryNode node) {
		// The first shown stop's time, in minutes, may span more than one day. Its day part and
		// its time-of-day part are separated below.
		int start = node.getStopTime(node.getStartIndex());
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("db", database.getName());
		// The line abbreviation prefix, a colon, then the direction. onItemClick builds the same
		// form.
		data.put("line", database.getLineAbbrevPrefix(LineDir.toLine(node.getLineDir())) + ":" + LineDir.toDir(node.getLineDir()));
		data.put("src", database.getLocationStopId(node.getStopLocation(node.getSrcIndex())));
		data.put("dst", database.getLocationStopId(node.getStopLocation(node.getDstIndex())));
		// Only the time of day is stored. The day goes separately in "day".
		data.put("start", Integer.toString(start % Time.MinsPerDay));
		// The day difference between the start and now is wrapped into 0..6 by floorMod, added to
		// today, and given as epoch millis at local midnight. For example, a start day of 1 with a
		// current day of 0 gives 1, which is tomorrow. A start day of 0 with a current day of 6
		// gives floorMod(-6, 7) = 1, which is also tomorrow.
		data.put("day", Long.toString(LocalDate.now().plusDays(Math.floorMod(start / Time.MinsPerDay - Time.now() / Time.MinsPerDay, 7))
				.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
		return data;
	}
	
	/**
	 * Returns true only when the alarm stop changed, so callers redraw only then. A stop type of 0
	 * marks the source stop, and any other value marks the destination.
	 */
	private boolean updateAlarmStop() {
		int oldStopIndex = alarmStopIndex;
		Alarm alarm = AlarmManager.getInstance().getAlarm();
		QueryNode node = query.getNode(queryIndex);
		if (null != alarm && alarm.isForJourney(journey) &&
				alarm.matchesNode(database, node)) {
			// This node has the alarm
			if (alarm.getStopType() == 0)
				alarmStopIndex = node.getSrcIndex();
			else
				alarmStopIndex = node.getDstIndex();
		}
		else
			alarmStopIndex = -1;
		return (oldStopIndex != alarmStopIndex);
	}
	
	private void sendTextMessage() {
		QueryNode node = currentNode;
		if (node.getDstIndex() < 0)
			TripUtils.showError(this, "This service does not stop at your destination.");
		else {
			int stopLocation = node.getStopLocation(node.getDstIndex());
			String suburb = database.getLocationSuburb(stopLocation);
			String time = Time.format(this, node.getDstTime(), 0);
			String message = "I will be at " + suburb + " at " + time + ".";
			
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", message);
			intent.putExtra("compose_mode", true);
			startActivity(intent);			
		}
	}
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.timetable_view);

        // The banner is inserted at position 0 of the root, so it sits above the list.
        alertView = getLayoutInflater().inflate(R.layout.alert, null);
        alertView.setClickable(false);
        ViewGroup parent = findViewById(R.id.root);
        parent.addView(alertView, 0);
        
        alertTitle = alertView.findViewById(R.id.title);
        alertTitle.setTextSize(17);
        ImageView icon = alertView.findViewById(R.id.alert_icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.info_blue));
        TextView text = alertView.findViewById(R.id.text);
        text.setText("Based on timetable, subject to change");
        
        // A saved instance state takes precedence over the intent's query_index, so rotation keeps
        // the service the user stepped to.
        segmentPath = getIntent().getExtras().getString("segment_path");
        if (icicle != null)
        	queryIndex = icicle.getInt("query_index");
        else
        	queryIndex = getIntent().getExtras().getInt("query_index");
        segment = AppLog.getRoute(getIntent());
        // Without a route, the activity finishes before any other field is set up.
        if (segment == null) {
            finish();
            return;        	
        }
        journey = segment.getJourney(segmentPath);
        database = journey.getDatabase();
        query = journey.getQuery();
        currentNode = query.getNode(queryIndex);
        boldTypeface = Typeface.create((String)null, Typeface.BOLD);
        normalTypeface = Typeface.create((String)null, Typeface.NORMAL); 
        inflater = LayoutInflater.from(this);
        
        adapter = new StopRowAdapter();
        listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        listView.setVerticalFadingEdgeEnabled(false);
        
        ticker = new Ticker(this, 60);
        
        handler = new Handler();
        
        // This stays -1 until onResume computes the alarm stop.
        alarmStopIndex = -1;
        
        // The updater exists only for journeys with realtime data. Otherwise it stays null, and
        // the resume and pause code checks for that.
        if (journey.hasRealtime())
        	realtimeUpdater = new RealtimeUpdater(this, segment, 1, this);
        
        updateTitle();
        updateServiceInfo();
    }

    @Override
    public void onResume() {
    	TripUtils.log("TimetableActivity onResume");
        super.onResume();
        
        // Close the activity if its state is no longer valid
        AppLifecycle.onActivityResumed(this);
        // After a trips reset, the activity closes without starting the ticker, listener or
        // updater.
        if (AppLifecycle.wasTripsReset()) {
            finish();
        	TripUtils.log("TimetableActivity onResume done");
            return;
        }        
        
        ticker.start();
        AlarmManager.getInstance().addListener(this);
        updateAlarmStop();
        // Reindexing happens before the scroll, so the scroll reads the correct node after any
        // realtime change made while paused.
        reindexQuery();
        scrollToStop.run();
        listView.invalidateViews();
        
        if (realtimeUpdater != null)
        	realtimeUpdater.start();
        TripUtils.log("TimetableActivity onResume done");
    }

    @Override
    public void onPause() {
    	TripUtils.log("TimetableActivity onPause");
        super.onPause();
        AppLifecycle.onActivityPaused(this);
        ticker.stop();
        AlarmManager.getInstance().removeListener(this);
        // A scroll still queued from setQueryIndex is dropped while paused.
        handler.removeCallbacks(scrollToStop);
        if (realtimeUpdater != null)
        	realtimeUpdater.stop();
        TripUtils.log("TimetableActivity onPause done");
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		super.onPrepareOptionsMenu(menu);
		
	    // The menu is rebuilt from the resource each time, so items removed on an earlier call
	    // reappear when they apply again.
	    menu.clear();
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.timetable, menu);

	    if (AppLog.isAlarmDisabled()) {
	    	menu.removeItem(R.id.set_alarm);
	    	menu.removeItem(R.id.view_alarm);	    	
	    }
	    else {
	    	// Exactly one of the set and view alarm items stays, chosen by whether this service
	    	// holds the alarm.
	    	if (alarmStopIndex >= 0)
	    		// An alarm has been set for this service, offer to view it
	    		menu.removeItem(R.id.set_alarm);	    		
	    	else
	    		// No alarm for this service, offer to set it
	    		menu.removeItem(R.id.view_alarm);	    			    	
	    }
	    
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        	menu.removeItem(R.id.text_message);
	    
		return true;
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("query_index", queryIndex);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.previous:
				// The index wraps around in both directions. Adding the size before subtracting
				// keeps the operand non-negative, since Java's % can return a negative value. For
				// example, with size 5, previous from 0 gives (0+5-1)%5 = 4, and next from 4 gives
				// 0.
				setQueryIndex((queryIndex + query.getSize() - 1) % query.getSize());
				return true;
			case R.id.next:
				setQueryIndex((queryIndex + 1) % query.getSize());
				return true;
			case R.id.set_alarm:
				setAlarm();
				return true;
			case R.id.view_alarm:
	    		startActivity(new Intent(this, AlarmViewActivity.class));
	    		return true;
	    	case R.id.text_message:
	    		sendTextMessage();
	    		return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Runnable used internally only 
	private Runnable scrollToStop = new Runnable() {
		public void run() {
			QueryNode node = query.getNode(queryIndex);
			// The list scrolls to the alarm stop if there is one, else to the source stop. For
			// example, with startIndex 3 and srcIndex 5, row 2 is selected.
			int index = alarmStopIndex >= 0 ? alarmStopIndex : node.getSrcIndex();
			listView.setSelection(index - node.getStartIndex());
			TripUtils.log("Trying to scroll to index %d", index - node.getStartIndex());
		}
	};	

	class StopRowAdapter extends BaseAdapter {
		/**
		 * The stop range is inclusive. For example, stops 3 through 7 give 5 rows.
		 */
		public int getCount() {
			QueryNode node = query.getNode(queryIndex);
			return node.getEndIndex() - node.getStartIndex() + 1;
		}
		
		public Object getItem(int position) {
			// Not used
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Empty or null street and platform are skipped. At most one of pickup, setdown or demand
		 * appears, in that priority, then "(Depart)" if arrival isn't flagged, else "(Arrive)" if
		 * departure isn't flagged. For example, street "Main St", no platform, the pickup flag and
		 * no arrival flag give "Main St (Pickup) (Depart)".
		 */
		private String formatStopDescription(String street, String platform, int flags) {
			// Assemble strings to display in the right order
			List<String> parts = new ArrayList<String>();
			if (street != null && street.length() > 0)
				parts.add(street);
			if (platform != null && platform.length() > 0)
				parts.add(platform);
			if ((flags & Database.StopFlagPickup) != 0)
				parts.add("(Pickup)");
			else if ((flags & Database.StopFlagSetdown) != 0)
				parts.add("(Setdown)");
			else if ((flags & Database.StopFlagDemand) != 0)				
				parts.add("(Demand)");
			if ((flags & Database.StopFlagArrival) == 0)
				parts.add("(Depart)");
			else if ((flags & Database.StopFlagDeparture) == 0)
				parts.add("(Arrive)");
			
			// Assemble string with spaces in between
			String desc = "";
			for (String part : parts) {
				if (desc.length() > 0)
					desc += " ";
				desc += part;
			}
			return desc;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// The divider wrapper is added only when a row is first inflated. Recycled rows
			// already carry it, and only its margin is reset.
			if (convertView == null)
				convertView = RowBinder.wrapWithDivider(inflater.inflate(R.layout.timetable_row, null));
			// Every row's divider except the last is indented by 30dp.
			RowBinder.setDividerMargin(convertView,
					// The last row's divider runs full width
					(int)DisplayScale.dp(position == getCount() - 1 ? 0 : 30));
			
			QueryNode node = query.getNode(queryIndex);
			// The row position is converted to the node's absolute stop index, which is the index
			// the node getters and alarmStopIndex use.
			int index = node.getStartIndex() + position;
			int location = node.getStopLocation(index);
			int time = node.getStopTime(index);
			int delay = node.getDelayForIndex(index);
			// The source and destination stops are shown in bold.
			Typeface typeface = (index == node.getSrcIndex() || index == node.getDstIndex())
					? boldTypeface
					: normalTypeface;
			
			int line = LineDir.toLine(node.getLineDir());
			int colour = database.getLineColour(line);
			// When Time.isNegativeTime reports the stop time as negative relative to now, the line
			// colour is darkened.
			if (Time.isNegativeTime(Time.now(), time))
				colour = TDBUtil.darkenRGB(colour);
			
			View view = convertView.findViewById(R.id.margin);
			// The alpha byte is forced to opaque, so a colour stored without alpha still shows.
			view.setBackgroundColor(colour | 0xFF000000);
			
			String name = database.getLocationSuburb(location);
			TextView nameView = convertView.findViewById(R.id.name);
			nameView.setText(name);
			nameView.setTypeface(typeface);

			// Get the platform
			int flags = node.getStopFlags(index);
			String street = database.getLocationStreet(location);
			String platform = TDBUtil.getPlatformDesc(database, node, index, false);
			String description = formatStopDescription(street, platform, flags);

			TextView streetView = convertView.findViewById(R.id.street);
			streetView.setTypeface(typeface);
			streetView.setText(description);

			// Get the time
			String timeText = Time.format(TimetableActivity.this, time, 0);
			((TextView)convertView.findViewById(R.id.time)).setText(timeText);
			
			// Highlight the alarmed stop index
			view = convertView.findViewById(R.id.alarm);
			view.setVisibility(index == alarmStopIndex ? View.VISIBLE : View.INVISIBLE);
			
			// Show realtime information if there is any
			TextView realTime = convertView.findViewById(R.id.realtime);
			// A skipped stop shows "Skipped" whatever its delay.
			if ((flags & Database.StopFlagSkipped) != 0) {
				realTime.setText("Skipped");
				realTime.setTextColor(TDBUtil.getSkippedColour());
			}
			else {
				realTime.setTextColor(TDBUtil.colourForDelay(delay, false));
				// Delays are in minutes. For example, -3 shows "3m early", 4 shows "4m late", and
				// DelayUnknown leaves the field blank.
				if (delay == RealTimeDelay.DelayUnknown)
					realTime.setText("");
				else if (delay == 0)
					realTime.setText("On Time");
				else if (delay < 0)
					realTime.setText(-delay + "m early");
				else if (delay > 0)
					realTime.setText(delay + "m late");
			}
			return convertView;
		}	
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QueryNode node = query.getNode(queryIndex);
		// All shown stops are passed to the map, and the tapped row's stop becomes src_location.
		int stopCount = node.getEndIndex() - node.getStartIndex() + 1;
		int[] locations = new int[stopCount];
		for (int i = 0; i < stopCount; ++i)
			locations[i] = node.getStopLocation(node.getStartIndex() + i);
		
		String subtitle = database.getLineDescription(LineDir.toLine(node.getLineDir()));

		Intent intent = new Intent(this, StreetMapActivity.class);
		intent.putExtra("database", database.getName());
		// The street map shows the stops of the service's line and direction.
		intent.putExtra("linedir", database.getLineAbbrevPrefix(LineDir.toLine(node.getLineDir())) + ":" + LineDir.toDir(node.getLineDir()));
		intent.putExtra("locations", locations);
		intent.putExtra("src_location", node.getStopLocation(node.getStartIndex() + position));
		// A destination is passed only when this service stops there.
		if (node.getDstIndex() != -1)
			intent.putExtra("dst_location", node.getStopLocation(node.getDstIndex()));
		intent.putExtra("title", subtitle);
		intent.putExtra("center", true);
		intent.putExtra("clickable", false);
		startActivity(intent);
	}

	@Override
	public void onAlarmUpdated() {
		// The list is redrawn only when the alarm's stop in this service actually moved.
		if (updateAlarmStop())
			listView.invalidateViews();
	}
	
	@Override
	public void onRealtimeUpdate(int state) {
		// Other updater states are ignored. On an update, the shown service is found again first,
		// because the query result may have changed.
		if (state == RealtimeUpdater.STATE_UPDATED) {
			// Update the node delays, etc
			reindexQuery();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTick() {
		// Redrawing each tick refreshes the time-based darkening of stop colours.
		listView.invalidateViews();
	}
}
