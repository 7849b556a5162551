// Stand-in for Google Maps' VisibleRegion: e is the bounds of what the map shows.
package com.google.android.gms.maps.model;

public class VisibleRegion {
	public final LatLngBounds e;

	public VisibleRegion(LatLngBounds bounds) {
		e = bounds;
	}
}
