/*
 * Shows the routes of one map database, named by the "database" extra, and opens a street map for
 * the route the user picks. onCreate picks one of three content views. A TripPanel is used when
 * StationMap supports the database. Otherwise a LongLineListView or a RouteListView is built over
 * routes, chosen by the long line names flag. The two list views report a pick through onMessage
 * with a linedir, which becomes a title query and a StreetMapActivity launch. The search item
 * filters content only when content is Filterable, and pause, resume and destroy reach content
 * only when it is a FilterableView.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.RouteEntry;
import com.pelvilio.tv.Screen;

import java.util.List;

public class SelectMapActivity extends BaseActivity implements
	MessageListener
{
	private String database;
	/**
	 * Holds whichever view onCreate chose. Later callbacks test its type with instanceof instead
	 * of keeping a separate mode flag.
	 */
	private View content;
	/**
	 * Kept so onQueryTextSubmit can reach the SearchView's window token. It stays null if the menu
	 * has no search item.
	 */
	private MenuItem searchItem;
	private List<RouteEntry> routes;
	private TripPanel mapView;
	
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);

		setContentView(R.layout.select_map_view);
		setController(new Controller(Screen.Build));
		
		setTitle(getIntent().getStringExtra("title"));
		
		database = getIntent().getStringExtra("database");
		routes = getController().queryStructList(
				ApiCommand.Build_GetRoutes, RouteEntry.class,
				database);
		// Only used when the database has no station map, because a station map wins over both
		// list styles.
		boolean showLongNames = getController().queryBoolean(
				ApiCommand.Build_GetLongLineNamesFlag,
				database);
		
		if (StationMap.isSupported(database))
		{
			mapView = new TripPanel(this, null, database, null);
			content = mapView;
		}
		else if (showLongNames) //long names
		{
			LongLineListView lv = new LongLineListView(this, routes);
			lv.setListener(this);
			content = lv;
		}
		else //regular names
		{
			RouteListView lv = new RouteListView(this, routes);
			lv.setListener(this);
			content = lv;
		}
		ViewGroup frame = findViewById(R.id.frame);
		frame.addView(content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		//create menu from xml
		getMenuInflater().inflate(R.menu.select_map, menu);
		
		// findItem returns null when the inflated menu has no item with this id, which is why the
		// block below is guarded.
		searchItem = menu.findItem(R.id.search);
		
		if (searchItem != null)
		{
			SearchView searchView =
					(SearchView)searchItem.getActionView();
			searchView.setQueryHint("Search");
			searchView.setOnQueryTextListener(
					new SearchQueryListener());
			
			//hide search box unless main view supports filtering
			searchItem.setVisible(content instanceof Filterable);
		}
		
	    return true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (content instanceof FilterableView)
		{
			((FilterableView)content).onDestroy();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		AppLifecycle.onActivityPaused(this);
		if (content instanceof FilterableView)
		{
			((FilterableView)content).onPause();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		AppLifecycle.onActivityResumed(this);
		if (AppLifecycle.wasTripsReset())
		{
			// Returning here stops a finishing activity from resuming its content view.
			finish();
			return;
		}
		if (content instanceof FilterableView)
		{
			((FilterableView)content).onResume();
		}
	}
	
	@Override
	public void onMessage(String linedir)
	{
		// The title is looked up before launching. A null title leaves the extra out, so
		// StreetMapActivity reads null for "title".
		String title = getController().queryString(
				ApiCommand.Build_GetRouteTitle,
				database, linedir);
		//request route map
		Intent i = new Intent(this, StreetMapActivity.class);
		i.putExtra("database", database);
		i.putExtra("linedir", linedir);
		if (title != null)
		{
			i.putExtra("title", title);
		}
		startActivity(i);
	}
	
	private class SearchQueryListener implements
			SearchView.OnQueryTextListener
	{
		@Override
		public boolean onQueryTextChange(String newText)
		{
			//update filter instantly
			if (content instanceof Filterable)
			{
				((Filterable)content).setFilter(newText);
			}
			// Returning true marks the text change as handled by this listener.
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query)
		{
			//dismiss keyboard
			InputMethodManager inputManager = (InputMethodManager)
	                getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard through the search view's window. Focus then moves to content, so
			// the search box loses it.
			inputManager.hideSoftInputFromWindow(
					searchItem.getActionView().getWindowToken(), 0);
			content.requestFocus();
			// Returning true tells SearchView the submit was handled, so it takes no default
			// action.
			return true;
		}
	}
}
