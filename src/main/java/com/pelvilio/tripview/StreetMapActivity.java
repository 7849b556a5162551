/*
 * Builds a StopMapView from the map locations the Location controller returns, and forwards
 * lifecycle and low-memory callbacks to it. onCreate must finish before the other callbacks run,
 * since they call mapView without a check; only onPermissionGranted tests it. Location permission
 * is requested at the end of onCreate, and onPermissionGranted then turns on the map's own
 * location display.
 */
package com.pelvilio.tripview;

import android.os.Bundle;

import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.LocationParams;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.MapLocation;

import java.util.List;

/**
 * Shows the stop map for one route. The database and linedir extras reach the controller through
 * the LocationParams database and lineDir.
 */
public class StreetMapActivity extends BaseActivity
{
	private StopMapView mapView;
	
	@Override
	public void onPermissionGranted()
	{
		// mapView is null until onCreate builds it, so a grant delivered before then does nothing.
		if (mapView != null)
		{
			mapView.enableMyLocation();
		}
	}
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		LocationParams controllerDetails = new LocationParams();
		controllerDetails.database = getIntent().getStringExtra("database");
		controllerDetails.lineDir = getIntent().getStringExtra("linedir");

		// The controller is built with the LocationParams, so the query below passes no extra
		// arguments.
		Controller controller = new Controller(Screen.Location, controllerDetails);
		setController(controller);
		List<MapLocation> locations = getController().queryStructList(
				ApiCommand.Location_GetMapLocations,
				MapLocation.class);

		mapView = new StopMapView(this);
		mapView.setLocations(locations);
		// The locations are set before zooming so that zoomToContent has content to fit.
		mapView.zoomToContent();

		setContentView(mapView);

		String title = getIntent().getStringExtra("title");
		setTitle(title);
		requestLocationPermission();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
	}
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mapView.onLowMemory();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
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
			// Returning here stops a finishing activity from resuming the map.
			return;
		}
		mapView.onResume();
	}
}
