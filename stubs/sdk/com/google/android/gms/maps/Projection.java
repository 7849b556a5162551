// Stand-in for Google Maps' Projection: a() is the region the map showed when it was asked.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
	private final VisibleRegion region;

	Projection(VisibleRegion region) {
		this.region = region;
	}

	public VisibleRegion a() {
		return region;
	}
}
