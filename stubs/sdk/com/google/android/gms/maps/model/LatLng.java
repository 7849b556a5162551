// Stand-in for Google Maps' LatLng: a is the latitude, b the longitude, in degrees.
package com.google.android.gms.maps.model;

public class LatLng {
	public final double a;
	public final double b;

	public LatLng(double latitude, double longitude) {
		// Kept as given, where the real LatLng clamps latitude to ±90 and wraps longitude.
		a = latitude;
		b = longitude;
	}
}
