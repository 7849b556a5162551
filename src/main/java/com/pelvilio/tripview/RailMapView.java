/*
 * Draws a database's lines, a marker for the current stop and one marker per vehicle on a Google
 * map, and forwards vehicle taps to a RailMapListener. The map arrives asynchronously, so every
 * drawing method goes through withMap. withMap queues the work until onMapReady, then replays it
 * in call order. Vehicle markers are keyed to their vehicles, which lets the marker callbacks tell
 * a vehicle from the stop marker.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.LineDir;
import com.pelvilio.tdb.QueryNode;
import com.pelvilio.tdb.RealTimeVehicle;
import com.pelvilio.tripview.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The tracker's map of a database's lines, the current stop and the vehicles. A tap on a vehicle
 * selects it and shows its title; a tap on the title asks for its timetable.
 */
public class RailMapView extends MapView implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
		GoogleMap.InfoWindowAdapter, GoogleMap.e, GoogleMap.f {
	public interface RailMapListener {
		void onVehicleSelected(RealTimeVehicle vehicle);

		void onVehicleDeselected(RealTimeVehicle vehicle);

		void onVehicleLongPressed(RealTimeVehicle vehicle);

		void onVehicleTimetableRequested(RealTimeVehicle vehicle);

		void onItemChanged(int delta);

		void onPageChanged(int newPage);
	}

	/**
	 * Must be set before a vehicle marker is tapped, because the tap callbacks call it without a
	 * null check.
	 */
	private RailMapListener listener;
	private GoogleMap map;
	/**
	 * Actions queued by withMap while map is null; emptied once they have run in onMapReady.
	 */
	private final List<Consumer<GoogleMap>> pending = new ArrayList<Consumer<GoogleMap>>();
	private final Map<Marker, RealTimeVehicle> vehicles = new HashMap<Marker, RealTimeVehicle>();
	/**
	 * Every point of every drawn line, kept as the bounds for showFullMap.
	 */
	private final List<LatLng> stops = new ArrayList<LatLng>();
	/**
	 * The database whose lines are drawn, compared by identity, so lines are drawn once per
	 * database object.
	 */
	private Database database;
	private Marker stopMarker;
	private Polyline overlay;

	public RailMapView(Context context) {
		super(context);
		a(new Bundle());
		getMapAsync(this);
	}

	/** A round marker icon. */
	static Bitmap dot(int colour) {
		// At least 1 px across; at scale 2 the icon is 28 px.
		int size = Math.max(1, (int) DisplayScale.dp(14));
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff000000);
		new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(colour);
		// The coloured disc's radius is 2 px smaller, leaving a 2 px black ring.
		new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f - 2, paint);
		return bitmap;
	}

	/** Runs the action now, or once the map is ready. */
	private void withMap(Consumer<GoogleMap> action) {
		if (map != null)
			action.accept(map);
		else
			pending.add(action);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Set before the replay, so a withMap call made during the replay runs at once instead of
		// landing in pending.
		this.map = map;
		map.setOnMarkerClickListener(this);
		map.a((GoogleMap.InfoWindowAdapter) this);
		map.a((GoogleMap.e) this);
		map.a((GoogleMap.f) this);
		for (Consumer<GoogleMap> action : pending)
			action.accept(map);
		pending.clear();
	}

	public void setListener(RailMapListener listener) {
		this.listener = listener;
	}

	public void resume() {
		d();
	}

	public void pause() {
		c();
	}

	public void destroy() {
		a();
	}

	/** The map keeps nothing it could give back. */
	public void releaseMemory() {
	}

	/**
	 * Draws the database's lines once, and marks the stop. The node and segment are not shown.
	 */
	public void setLocation(Database db, QueryNode node, int stopLocation, int segId) {
		withMap(map -> {
			if (database != db) {
				database = db;
				for (int line = 0; line < db.getLineCount(); line++) {
					List<LatLng> points = new ArrayList<LatLng>();
					// Each line's points are the locations found for LineDir.create(line, 0), in
					// the order returned.
					for (int location : db.findLocationsForLineDir(LineDir.create(line, 0)))
						points.add(new LatLng(db.getLocationLatitude(location), db.getLocationLongitude(location)));
					stops.addAll(points);
					// The OR with 0xff000000 forces full alpha, so a stored colour of 0x00ff0000
					// draws as 0xffff0000.
					map.addPolyline(new PolylineOptions().addAll(points).a(DisplayScale.dp(4)).a(db.getLineColour(line) | 0xff000000));
				}
			}
			if (stopMarker != null)
				stopMarker.g();
			// stopMarker is replaced on each call, so only the newest stop marker is tracked; it
			// is never put in vehicles, so taps on it fall through.
			stopMarker = map.addMarker(new MarkerOptions()
					.position(new LatLng(db.getLocationLatitude(stopLocation), db.getLocationLongitude(stopLocation)))
					.icon(BitmapDescriptorFactory.fromBitmap(dot(0xffffffff))).b(db.getLocationSuburb(stopLocation)));
		});
	}

	public void centerOn(float lat, float lon, int zoom) {
		withMap(map -> map.a(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom)));
	}

	public void showFullMap() {
		withMap(map -> {
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			// Queued actions run in call order, so a setLocation called before this, even before
			// the map was ready, has filled stops by the time the bounds are built.
			for (LatLng stop : stops)
				bounds.include(stop);
			// Leaves 16 dp of padding at the map's edges.
			map.a(CameraUpdateFactory.newLatLngBounds(bounds.a(), (int) DisplayScale.dp(16)));
		});
	}

	public void setVehicles(List<RealTimeVehicle> list) {
		withMap(map -> {
			// All vehicle markers are rebuilt on each call, so Marker keys from an earlier list no
			// longer match.
			for (Marker marker : vehicles.keySet())
				marker.g();
			vehicles.clear();
			// Vehicles show as green dots and the stop as a white one.
			for (RealTimeVehicle vehicle : list)
				vehicles.put(map.addMarker(new MarkerOptions()
						.position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
						.icon(BitmapDescriptorFactory.fromBitmap(dot(0xff339e35)))
						.b(vehicle.getMapPinTitle()).a(vehicle.getMapSubTitle())), vehicle);
		});
	}

	/** Shows the points as the map's one overlay line; null points clear it. */
	public void setOverlay(List<LatLng> points, int colour) {
		withMap(map -> {
			if (overlay != null)
				overlay.a();
			// Only one overlay is tracked: each call replaces the field, and null leaves it empty.
			overlay = points == null ? null
					: map.addPolyline(new PolylineOptions().addAll(points).a(DisplayScale.dp(3)).a(colour));
			invalidate();
		});
	}

	public void drawShape(List<LatLng> points, int colour) {
		setOverlay(points, colour);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false for a non-vehicle marker leaves the tap to the map's default handling.
		RealTimeVehicle vehicle = vehicles.get(marker);
		if (vehicle == null)
			return false;
		listener.onVehicleSelected(vehicle);
		marker.h();
		return true;
	}

	@Override
	public View a(Marker marker) {
		// Builds a view only for vehicle markers, showing the vehicle's popup title and the text
		// that marker.c() returns; returns null for any other marker.
		if (!vehicles.containsKey(marker))
			return null;
		View window = LayoutInflater.from(getContext()).inflate(R.layout.info_window, null);
		((TextView) window.findViewById(R.id.title)).setText(vehicles.get(marker).getMapPopupTitle());
		((TextView) window.findViewById(R.id.subtitle)).setText(marker.c());
		return window;
	}

	@Override
	public View b(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The current stop's marker has an info window too, but no vehicle.
		if (vehicles.get(marker) != null)
			listener.onVehicleTimetableRequested(vehicles.get(marker));
	}

	@Override
	public void onInfoWindowLongClick(Marker marker) {
		// Ignores the stop marker, as onInfoWindowClick does.
		if (vehicles.get(marker) != null)
			listener.onVehicleLongPressed(vehicles.get(marker));
	}
}
