// Stand-in for Google Maps' CameraPosition: a is the target, b the zoom, d the bearing.
package com.google.android.gms.maps.model;

public class CameraPosition {
	public final LatLng a;
	public final float b;
	public final float d;

	public CameraPosition(LatLng target, float zoom, float bearing) {
		a = target;
		b = zoom;
		d = bearing;
	}
}
