/*
 * Shows a map centred on one stop and keeps a marker for each vehicle as positions arrive.
 * Vehicles are stored whether or not the map is ready. getMapAsync delivers the map later, and
 * onMapReady then adds the stop marker, centres the camera and places every vehicle received so
 * far. After that, updateVehicle moves an existing marker or adds a new one, and removeVehicle
 * drops both the vehicle and its marker. A tap on a marker is mapped back to its vehicle for the
 * listener.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.RealTimeVehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tracker's street map around a stop, with a marker per vehicle. A tap on a vehicle asks for
 * its details.
 */
public class StreetMapView extends MapView implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
	public interface StreetMapListener {
		void onVehicleInfoRequested(RealTimeVehicle vehicle);

		void onVehicleFocused(RealTimeVehicle vehicle);

		void onMapCleared();

		void onMapHidden();

		void onMapModeChanged(int type);
	}

	private final StreetMapListener listener;
	private final Database database;
	private final int stopLocation;
	/**
	 * Insertion-ordered, so getVehicleIds and onMapReady go through vehicles in the order they
	 * were first seen. An update keeps a vehicle's original place.
	 */
	private final Map<String, RealTimeVehicle> vehicles = new LinkedHashMap<String, RealTimeVehicle>();
	/**
	 * Holds only the vehicle markers, keyed by vehicle id. The stop marker is not in it.
	 */
	private final Map<String, Marker> markers = new HashMap<String, Marker>();
	/**
	 * Null until onMapReady, which is why updateVehicle only stores vehicles until then.
	 */
	private GoogleMap map;

	public StreetMapView(Context context, StreetMapListener listener, Database database, int stopLocation) {
		super(context);
		this.listener = listener;
		this.database = database;
		this.stopLocation = stopLocation;
		a(new Bundle());
		getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		// The stop's coordinates come from the database by its location index.
		LatLng stop = new LatLng(database.getLocationLatitude(stopLocation), database.getLocationLongitude(stopLocation));
		map.addMarker(new MarkerOptions().position(stop).icon(BitmapDescriptorFactory.fromBitmap(RailMapView.dot(0xffffffff)))
				.b(database.getLocationSuburb(stopLocation)));
		map.a(CameraUpdateFactory.newLatLngZoom(stop, 15));
		map.setOnMarkerClickListener(this);
		// Places the vehicles that arrived before the map was ready.
		for (RealTimeVehicle vehicle : vehicles.values())
			place(vehicle);
	}

	public Collection<String> getVehicleIds() {
		// Returns a copy, so callers can remove vehicles while iterating over it.
		return new ArrayList<String>(vehicles.keySet());
	}

	public void updateVehicle(RealTimeVehicle vehicle) {
		vehicles.put(vehicle.getVehicleId(), vehicle);
		// Before the map is ready, the vehicle is only stored and gets its marker in onMapReady.
		if (map != null)
			place(vehicle);
	}

	public void removeVehicle(String vehicleId) {
		vehicles.remove(vehicleId);
		// Also works before the map is ready, when there is no marker to remove.
		Marker marker = markers.remove(vehicleId);
		if (marker != null)
			marker.g();
	}

	/**
	 * Called only once map is set. An existing marker is only moved, so it keeps the titles it was
	 * created with even if the vehicle's titles change.
	 */
	private void place(RealTimeVehicle vehicle) {
		LatLng position = new LatLng(vehicle.getLatitude(), vehicle.getLongitude());
		Marker marker = markers.get(vehicle.getVehicleId());
		if (marker != null)
			marker.setPosition(position);
		else
			markers.put(vehicle.getVehicleId(), map.addMarker(new MarkerOptions().position(position)
					.icon(BitmapDescriptorFactory.fromBitmap(RailMapView.dot(0xff339e35)))
					.b(vehicle.getMapPinTitle()).a(vehicle.getMapSubTitle())));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A linear search by identity over the vehicle markers. Returning true consumes the tap;
		// false, as for the stop marker, leaves the tap to the map.
		for (Map.Entry<String, Marker> entry : markers.entrySet())
			if (entry.getValue() == marker) {
				listener.onVehicleInfoRequested(vehicles.get(entry.getKey()));
				return true;
			}
		return false;
	}
}
