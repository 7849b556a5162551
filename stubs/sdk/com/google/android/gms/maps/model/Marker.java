// Stand-in for Google Maps' Marker (short member names): a() is the id, b() the position,
// c() the snippet, d() the title, e()/h() hide/show the info window, f() tells whether it is
// shown, g() removes the marker. Its icon is a child view of the map view, which a click on it
// reports to the map.
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private final ImageView icon;
	private final String id;
	private LatLng position;
	private String title;
	private String snippet;

	public Marker(GoogleMap map, ImageView icon, String id, MarkerOptions options) {
		this.map = map;
		this.icon = icon;
		this.id = id;
		icon.setTag(this);
		setPosition(options.position);
		setIcon(options.icon);
		b(options.title);
		a(options.snippet);
	}

	public String a() { return id; }
	public LatLng b() { return position; }
	public String c() { return snippet; }
	public String d() { return title; }
	public void a(String snippet) { this.snippet = snippet; }

	public void b(String title) {
		this.title = title;
		icon.setContentDescription(title);
	}

	public void setIcon(BitmapDescriptor descriptor) {
		// A null descriptor throws NullPointerException here, where the real marker shows the
		// default pin.
		icon.setImageBitmap(descriptor.bitmap);
	}

	public void setPosition(LatLng position) {
		this.position = position;
		icon.requestLayout();
	}

	public void e() {
		if (f())
			map.show(null);
	}

	public boolean f() {
		return map.shown() == this;
	}

	public void g() {
		e();
		((ViewGroup) icon.getParent()).removeView(icon);
	}

	public void h() {
		map.show(this);
	}
}
