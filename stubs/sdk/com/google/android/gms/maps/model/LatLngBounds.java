// Stand-in for Google Maps' LatLngBounds: a is the south-west corner, b the north-east one,
// b() the centre; Builder.a() builds the bounds of the points included.
package com.google.android.gms.maps.model;

public class LatLngBounds {
	public final LatLng a;
	public final LatLng b;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		a = southwest;
		b = northeast;
	}

	public LatLng b() {
		return new LatLng((a.a + b.a) / 2, (a.b + b.b) / 2);
	}

	public static class Builder {
		private double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			south = Math.min(south, point.a);
			west = Math.min(west, point.b);
			north = Math.max(north, point.a);
			east = Math.max(east, point.b);
			return this;
		}

		public LatLngBounds a() {
			// With no point included the corners are infinite, where the real builder throws
			// IllegalStateException; nor is the shorter way across 180° chosen.
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
