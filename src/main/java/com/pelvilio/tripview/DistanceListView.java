/*
 * Shows nearby locations in a list, ordered by the controller, based on the user's current
 * position. While resumed it listens for location updates from every enabled provider and keeps
 * the fix it judges best. Each time that fix changes, it sends the fix to the controller with
 * Location_SetUserLocation and redraws, and the adapter then reads the count and each row back
 * from the same controller. Until a fix exists, the adapter shows one disabled placeholder row.
 * The host must call onResume and onPause around visibility and onDestroy at the end. Tapping a
 * row passes that row's id to the MessageListener.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.NearbyLocation;
import com.pelvilio.tv.Controller;

import java.util.List;

public class DistanceListView extends ListView implements FilterableView, LocationListener {
	private Controller controller;
	private MessageListener listener;
	private LocationManager locationManager;
	private DistanceAdapter adapter;
	private Location lastLocation;
	private boolean locating;

	public DistanceListView(Context context, Controller controller) {
		super(context);

		this.controller = controller;

		adapter = new DistanceAdapter();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The ListView shows this only when the adapter count is zero. Without a location getCount
		// returns 1, so this appears only when a location exists but the controller reports no
		// entries.
		View noLocation = inflater.inflate(R.layout.location_pending_row, null);
		setEmptyView(noLocation);
		setAdapter(adapter);
		setFastScrollEnabled(true);
		setFadingEdgeLength(0);

		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		setOnItemClickListener((parent, view, position, id) -> {
			// The tag is set to item.id in getView. Placeholder rows are disabled, so they never
			// reach this listener.
			String name = (String)view.getTag();
			if(listener != null) {
				listener.onMessage(name);
			}
		});
	}

	/**
	 * Returns the most accurate cached fix under a minute old from any enabled provider, or null
	 * if there is none. Example: a fix 30 s old at 20 m and one 10 s old at 50 m gives the 20 m
	 * fix, because a smaller accuracy radius wins.
	 */
	private Location getLastLocation() {
		Location best = null;
		long now = System.currentTimeMillis();

		for(String provider : locationManager.getProviders(true)) {
			try {
				Location loc = locationManager.getLastKnownLocation(provider);
				if(loc == null) {
					continue;
				}
				// 1 * 60 * 1000 is 60000 ms, so fixes a minute old or older are skipped.
				if(now - loc.getTime() >= 1 * 60 * 1000) {
					continue;
				}

				if(best == null || loc.getAccuracy() < best.getAccuracy()) {
					best = loc;
				}
			} catch(SecurityException ex) {
				// A refused permission skips only this provider, and the scan goes on.
				TripUtils.log("Failed to get last known location");
            }
		}

		return best;
	}

	public Controller getController() {
		return controller;
	}

	public MessageListener getListener() {
		return listener;
	}

	public void onDestroy() {
		// After this, controller is null and onLocationChanged drops any late updates.
		controller.destroy();
		controller = null;
	}

	public void onLocationChanged(Location location) {
		if(controller == null) {
			TripUtils.log("Received unwanted location update");
			return;
		}

		TripUtils.log("Got location from %s with accuracy %f",
			location.getProvider(), location.getAccuracy());

		// A new fix replaces the old one unless both have an accuracy and the new radius is
		// larger. Example: with 15 m stored, a 40 m fix is ignored and a 10 m fix is taken. If
		// either fix lacks an accuracy, the new one is accepted.
		if(lastLocation != null && lastLocation.hasAccuracy() &&
			location.hasAccuracy() &&
			location.getAccuracy() > lastLocation.getAccuracy()) {
			TripUtils.log("Ignoring location (current accuracy %f)",
				lastLocation.getAccuracy());
			return;
		}

		lastLocation = location;
		refreshDistances();
	}

	public void onPause() {
		locationManager.removeUpdates(this);
		// With no location, clearing this makes the placeholder show the unavailable row instead
		// of the pending one.
		locating = false;
		TripUtils.log("Pausing distance updates");
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onResume() {
		TripUtils.log("Resuming distance updates");

		@SuppressWarnings("deprecation") List<String> providers =
			locationManager.getProviders(true);

		for(String provider : providers) {
			try {
				// Asks for updates at most every 3000 ms and 10 m per provider. locating becomes
				// true once any single request succeeds.
				locationManager.requestLocationUpdates(provider, 3000, 10, this);
				locating = true;
			} catch (SecurityException ex) {
				TripUtils.log("Failed to request location updates");
            }
		}

		// Replaces any older fix with a recent cached one so the list can fill before the first
		// update arrives. The result may be null.
		lastLocation = getLastLocation();
		refreshDistances();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	private void refreshDistances() {
		if(lastLocation != null) {
			controller.query(ApiCommand.Location_SetUserLocation,
				lastLocation.getLatitude(), lastLocation.getLongitude());
		}

		// This runs even without a location, so the placeholder row can switch between pending and
		// unavailable.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Uses two view types: 0 for the placeholder and 1 for distance rows. Recycled views therefore
	 * never mix layouts.
	 */
	class DistanceAdapter extends BaseAdapter {
		public boolean areAllItemsEnabled() {
			return false;
		}

		public int getCount() {
			if(lastLocation == null) {
				return 1;
			}

			// The count is valid only after the user location has been sent in refreshDistances.
			return controller.queryInt(ApiCommand.Location_GetCount);
		}

		public Object getItem(int position) {
			if(lastLocation == null) {
				return null;
			}

			return controller.queryStruct(
				ApiCommand.Location_GetLocationByDistance, NearbyLocation.class, position);
		}

		public int getViewTypeCount() {
			return 2;
		}

		public int getItemViewType(int position) {
			if(lastLocation == null) {
				return 0;
			}

			return 1;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Placeholder rows are inflated fresh each time. Distance rows reuse convertView and reset
		 * every field, including the stop id's visibility.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(lastLocation == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				if(locating) {
					return inflater.inflate(
						R.layout.location_pending_row, null);
				} else {
					return inflater.inflate(
						R.layout.location_unavailable_row, null);
				}
			}

			NearbyLocation item = (NearbyLocation)getItem(position);
			View view;

			if(convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(getContext()).inflate(
					R.layout.distance_row, null);
			}

			((TextView)(view.findViewById(R.id.name))).setText(item.name);
			((TextView)(view.findViewById(R.id.distance))).setText(
				item.distance);

			TextView stopCode = view.findViewById(R.id.stop_id);
			if(item.showId) {
				stopCode.setText(item.id);
				stopCode.setVisibility(View.VISIBLE);
			} else {
				stopCode.setVisibility(View.GONE);
			}

			view.setTag(item.id);
			return view;
		}

		public boolean isEnabled(int position) {
			// The placeholder is disabled, so it never reaches the click listener.
			return (lastLocation != null);
		}
	}
}
