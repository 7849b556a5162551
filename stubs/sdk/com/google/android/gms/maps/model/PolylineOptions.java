// Stand-in for Google Maps' PolylineOptions: the points, a(float) the width, a(int) the colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	/**
	 * Start at 0, a hairline in transparent black; the real defaults are 10 px and opaque black.
	 */
	float width;
	int color;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points)
			this.points.add(point);
		return this;
	}

	public PolylineOptions a(float width) { this.width = width; return this; }
	public PolylineOptions a(int color) { this.color = color; return this; }
}
