/*
 * Turns a flat coordinate array into map points kept under an id.
 */
package com.pelvilio.tripview;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The path a vehicle's route takes, read from the realtime server as latitude, longitude pairs.
 */
public class Shape {
	private final String id;
	private final List<LatLng> points = new ArrayList<LatLng>();

	public Shape(String id, JSONArray coordinates) throws JSONException {
		this.id = id;
		// Takes numbers two at a time. With an odd length the last number is dropped; five values,
		// for example, give two points.
		for (int i = 0; i + 1 < coordinates.length(); i += 2)
			points.add(new LatLng(coordinates.getDouble(i), coordinates.getDouble(i + 1)));
	}

	public String getId() {
		return id;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
