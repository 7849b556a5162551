/*
 * Builds the view shown for a map marker from the info_window layout, with the marker's d() text
 * as title and its c() text as subtitle. When c() is null the subtitle is hidden, and b always
 * returns null.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelvilio.tripview.lite.R;

/**
 * Map info window adapter.
 */
class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
  final StopMapView mapView;

  MapInfoWindowAdapter(StopMapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public View a(Marker marker) {
    // The layout is inflated with the map view's context on each call, so every marker gets a
    // fresh view.
    Context context = mapView.getContext();
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    View view = layoutInflater.inflate(R.layout.info_window, null);

    TextView title = (TextView)view.findViewById(R.id.title);
    TextView subtitle = (TextView)view.findViewById(R.id.subtitle);

    title.setText(marker.d());

    if (marker.c() != null) {
      subtitle.setText(marker.c());
    } else {
      subtitle.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public View b(Marker marker) {
    return null;
  }
}
