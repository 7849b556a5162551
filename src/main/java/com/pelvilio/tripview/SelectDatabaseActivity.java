/*
 * Lists the map options the Build controller returns and opens a route chooser for the option the
 * user taps. onCreate fills databases once and gives it to an inner adapter that reads the same
 * list, so rows and taps match by position. A tap passes the option's database and name to
 * SelectMapActivity as the "database" and "title" extras. On resume the screen closes itself if
 * trips were reset.
 */
package com.pelvilio.tripview;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.pelvilio.tv.MapOption;
import com.pelvilio.tv.Screen;

import java.util.List;

public class SelectDatabaseActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Filled once in onCreate. A position in this list is both the adapter row index and the index
	 * onItemClick uses.
	 */
	private List<MapOption> databases;
	private DatabaseAdapter adapter;
	private ListView listView;
	

	class DatabaseAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return databases.size();
		}
		@Override
		public Object getItem(int position)
		{
			return databases.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			// The row id is the position itself, so ids only stay meaningful while databases is
			// unchanged.
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			MapOption option = (MapOption)getItem(position);
			// Each call inflates a new row, and the view argument is not used.
			View row = getLayoutInflater().inflate(R.layout.select_database_row, null);
			TextView text = row.findViewById(R.id.text);
			text.setText(option.name);

			// The icon resource comes from icon and its tint from colour.
			Drawable d = TripUtils.tintDrawable(
					getApplicationContext(),
					TripUtils.iconResource(option.icon), option.colour);
			ImageView icon = row.findViewById(R.id.icon);
			icon.setImageDrawable(d);
			return row;
		}
	}

	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);

		setContentView(R.layout.select_database);
		// getController() just below reads the controller set here, so this call must come first.
		setController(new Controller(Screen.Build));
		databases = getController().queryStructList(
				ApiCommand.Build_GetMapOptions,
				MapOption.class);
		adapter = new DatabaseAdapter();
		listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setTitle("Maps");
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view,
			int position, long id)
	{
		// position indexes databases directly, the same way getItem does in the adapter.
		MapOption option = databases.get(position);
		Intent i = new Intent(this, SelectMapActivity.class);
		i.putExtra("database", option.database);
		i.putExtra("title", option.name);
		startActivity(i);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		AppLifecycle.onActivityPaused(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		AppLifecycle.onActivityResumed(this);
		// After a trips reset the screen finishes instead of staying open.
		if (AppLifecycle.wasTripsReset())
		{
			finish();
		}
	}
}
