// Stand-in for Google Maps' MarkerOptions: b(String) is the title, a(String) the snippet; the
// anchor a(float, float) and a(float) are not kept (the stand-in centres every icon).
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) { this.position = position; return this; }
	public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
	public MarkerOptions b(String title) { this.title = title; return this; }
	public MarkerOptions a(String snippet) { this.snippet = snippet; return this; }
	/**
	 * The real default anchor is the bottom centre of the icon.
	 */
	public MarkerOptions a(float u, float v) { return this; }
	public MarkerOptions a(float value) { return this; }
}
