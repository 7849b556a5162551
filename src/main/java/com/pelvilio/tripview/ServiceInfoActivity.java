/*
 * Shows service alerts from the Alert controller, with one action bar tab per alert query when
 * there is more than one query. The queries come from an "alert_query" extra when present, and
 * otherwise from the Tools controller. selectedTab picks whose values go with Alert_GetAlerts and
 * is saved in RemoteConfig as "svinfoMode". reloadAlerts refetches the alerts, sets the overlay
 * for the pending, empty or filled state, updates the subtitle and notifies the adapter. It runs
 * on resume, on a tab change, after a refresh and on every controller result. A result in the
 * Stale state opens a failure dialog, but only when none is already showing.
 */
package com.pelvilio.tripview;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.AlertQuery;
import com.pelvilio.tv.AlertItem;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.SyncState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ServiceInfoActivity extends BaseActivity implements
	ResultCallback, AdapterView.OnItemClickListener, ActionBar.TabListener
{
	private Handler handler;
	private List<AlertItem> alerts;
	private List<AlertQuery> queries;
	private int selectedTab;
	private AlertAdapter adapter;
	private ListView listView;
	/**
	 * Holds the last failure dialog, so onResult can avoid stacking a second one while it is open.
	 */
	private Dialog dialog;
	
	private boolean isDialogShowing()
	{
		return dialog != null && dialog.isShowing();
	}
	
	private void reloadAlerts()
	{
		// Replaces alerts as a whole with the selected tab's results. The adapter reads this
		// field, so the notifyDataSetChanged at the end is what shows the new list.
		alerts = getController().queryStructList(ApiCommand.Alert_GetAlerts, AlertItem.class,
				queries.get(selectedTab).values);
		TripUtils.log("Loaded %d alerts", alerts.size());
		View overlay = findViewById(R.id.overlay);
		View spinner = findViewById(R.id.spinner);
		TextView status = findViewById(R.id.status);
		
		// Pending is checked first, so while a request is pending the overlay and spinner cover
		// the list even if alerts came back.
		if (getAlertState() == SyncState.Pending)
		{
			overlay.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.VISIBLE);
			status.setText("Requesting Service Information");
		}
		else if (alerts.size() == 0)
		{
			overlay.setVisibility(View.VISIBLE);
			// An empty result keeps the overlay but hides the spinner, so only the status text
			// shows.
			spinner.setVisibility(View.INVISIBLE);
			status.setText("No Service Information Found.");
		}
		else //have alerts
		{
			overlay.setVisibility(View.INVISIBLE);
		}
		String lastUpdate = getController().queryString(ApiCommand.Alert_GetLastUpdateTime);
		getActionBar().setSubtitle(lastUpdate);
		adapter.notifyDataSetChanged();
	}
	
	class AlertAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return alerts.size();
		}
		@Override
		public Object getItem(int position)
		{
			return alerts.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused when one is given. Every field is overwritten below, so no
			// text from an earlier alert remains.
			View row = convertView;
			if (row == null)
			{
				row = getLayoutInflater().inflate(R.layout.svinfo_row, null);
			}

			AlertItem alert = (AlertItem)getItem(position);
			TextView title = row.findViewById(R.id.title);
			title.setText(alert.title);
			TextView date = row.findViewById(R.id.date);
			date.setText(alert.date);
			TextView body = row.findViewById(R.id.body);
			body.setText(alert.text);
			return row;
		}
	}
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);

		setContentView(R.layout.svinfo_view);
		
		Controller controller = new Controller(Screen.Alert);
		controller.setListener(this);
		setController(controller);
		
		//prepare
		queries = loadQueries();
		selectedTab = RemoteConfig.getInt("svinfoMode");
		//safety for malformed preferences
		if (selectedTab > queries.size() - 1)
		{
			selectedTab = 0;
			RemoteConfig.setInt("svinfoMode", selectedTab);
		}
		handler = new Handler();
		// Starts empty so the adapter has a list before the first reloadAlerts runs in onResume.
		alerts = new ArrayList<AlertItem>();
		adapter = new AlertAdapter();
		listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(this);
		
		//setup tabs
		if (queries.size() > 1)
		{
			ActionBar ab = getActionBar();
			for (AlertQuery query : queries)
			{
				ab.addTab(ab.newTab().setText(query.name).setTabListener(this));
			}
			ab.selectTab(ab.getTabAt(selectedTab));
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}

		// Show the interstitial ad if one is loaded.
		InterstitialAdController adController = InterstitialAdController.getInstance();
		if (adController != null && adController.isLoaded())
		{
			adController.tryShow();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		//create menu from xml
		getMenuInflater().inflate(R.menu.svinfo, menu);
		
	    return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		// position indexes alerts directly, matching the adapter's getItem.
		AlertItem alert = alerts.get(position);
		// An empty url means the alert has no link, and the tap does nothing.
		if (alert.url.length() > 0) //have url
		{
			//load web view
			Intent i = new Intent(this, WebActivity.class);
			i.putExtra("title", "Service Information");
			i.putExtra("url", alert.url);
			startActivity(i);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.refresh:
			// The immediate reload shows whatever state the refresh left. Any later controller
			// result arrives through onResult, which reloads again.
			getController().query(ApiCommand.Alert_Refresh);
			reloadAlerts();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppLifecycle.onActivityPaused(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppLifecycle.onActivityResumed(this);
		if (AppLifecycle.wasTripsReset())
		{
			finish();
			// Returning here stops a finishing activity from reloading alerts.
			return;
		}
		reloadAlerts();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// Posted to the handler so the jump to the top runs after this tab callback returns.
		handler.post(() -> listView.setSelectionAfterHeaderView());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		int position = tab.getPosition();
		// Selecting the tab that is already current does nothing, so there is no extra reload and
		// no extra RemoteConfig write.
		if (position != selectedTab)
		{
			selectedTab = position;
			RemoteConfig.setInt("svinfoMode", selectedTab);
			reloadAlerts();
			//move to the top of the list when displaying new tab
			handler.post(() -> listView.setSelectionAfterHeaderView());	
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		//nothing
	}
	
	@SuppressWarnings("unchecked")
	List<AlertQuery> loadQueries()
	{
		Map<String,String> singleQuery =
				(Map<String,String>)getIntent().getSerializableExtra("alert_query");
		// When the extra is present its values form the only query, so onCreate builds no tabs.
		if (singleQuery != null)
		{
			//return as single query
			AlertQuery query = new AlertQuery();
			query.values = singleQuery;
			return Collections.singletonList(query);
		}

		//return configured queries
		Controller controller = new Controller(Screen.Tools);
		List<AlertQuery> queries = controller.queryStructList(
				ApiCommand.Tools_GetAlertQueries, AlertQuery.class);
		controller.destroy();
		return queries;
	}
	
	SyncState getAlertState()
	{
		int state = getController().queryInt(ApiCommand.Alert_GetState);
		// The controller's int is used directly as an index into SyncState.VALUES, so it must fall
		// within that array.
		return SyncState.VALUES[state];
	}

	@Override
	public void onResult(int event, Map values)
	{
		// Every controller event causes a reload, whatever its event code or values.
		reloadAlerts();
		//check for error
		if (getAlertState() == SyncState.Stale && !isDialogShowing())
		{
			// The failure message is built only for a Stale state with no dialog open. The dialog
			// field keeps it for the next check.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Request Failed");
			alert.setMessage("Failed to contact server. Service information may be out of date.");
			// The lambda's dialog parameter shadows the field. cancel closes the dialog that was
			// clicked.
			alert.setPositiveButton("Ok", (dialog, which) -> dialog.cancel());
			dialog = alert.show();
		}
	}
}
