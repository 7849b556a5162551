/*
 * Implements ServiceView on a StopMapView that is filled from controller queries.
 * updateSourceLocation loads the stop locations and the source location, then calls updateShape to
 * redraw the route when it has changed. Map events reach the VehicleListener through
 * MapEventForwarder, and the activity lifecycle calls are passed on to the map.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Vehicle;
import com.pelvilio.tv.ShapePoint;
import com.pelvilio.tv.ServiceShape;
import com.pelvilio.tv.TaskState;
import com.pelvilio.tv.MapLocation;

import java.util.ArrayList;
import java.util.List;

public class ServiceMapView extends ServiceView {

  public ServiceMapView(Context context, Controller controller) {

    // mapListener is already set by its field initializer at this point.
    map = new StopMapView(context);
    map.setListener(mapListener);
    this.controller = controller;
  }

  @Override
  void setVehicles(List<Vehicle> vehicles)
  {
    map.setVehicles(vehicles);
    map.invalidate();
  }

  @Override
  void selectStation(String stationId)
  {
    map.selectStop(stationId);
  }

  @Override
  View getView()
  {
    return map;
  }

  @Override
  void onDestroy()
  {
    map.onDestroy();
  }

  @Override
  void focusVehicle(String vehicleId)
  {
    map.selectVehicle(vehicleId);
    // Only a non-null id is also centred through highlightVehicle.
    if (vehicleId != null)
    {
      highlightVehicle(vehicleId);
    }
  }

  @Override
  void highlightVehicle(String vehicleId)
  {
    // Center on selected vehicle
    map.focusVehicle(vehicleId);
  }

  @Override
  void centerOnSelection()
  {
    // currentLocation is null until updateSourceLocation gets a source location, and until then
    // nothing moves.
    if (currentLocation != null)
    {
      // The zoom is cast down to int, so a zoom of 14.7 animates at 14.
      map.animateTo(currentLocation.latitude, currentLocation.longitude,
              (int) map.getCurrentZoom());
    }
  }

  @Override
  void onStart()
  {
    map.enableMyLocation();
  }

  @Override
  void onStop()
  {
    map.onStop();
  }

  @Override
  void onLowMemory()
  {
    map.onLowMemory();
  }

  @Override
  void onPause()
  {
    map.onPause();
  }

  @Override
  void onResume()
  {
    map.onResume();
  }

  @Override
  void updateShape()
  {
      ServiceShape record = controller.queryStruct(
              ApiCommand.ServiceDetail_GetShape, ServiceShape.class);

    final TaskState newStatus = record.status;
    // While the shape query is pending, the last route stays drawn.
    if (TaskState.Pending == newStatus)
    {
      return;
    }

    // Any of the three tests marks a change, for example on the first call, when no shape is kept
    // yet.
    final boolean shapeChanged = shape == null ||
            (shape.status != newStatus) ||
            (!shape.name.equals(record));

    if (shapeChanged)
    {
      shape = record;
      if (shape != null)
      {
        final List<LatLng> points = new ArrayList<>();
        // Each shape point becomes a LatLng in the same order.
        for (ShapePoint point : record.points)
        {
          points.add(new LatLng(point.latitude, point.longitude));
        }
        // color holds the route's RGB colour; the top byte is forced on so the line is opaque. For
        // example, 0x3366CC becomes 0xFF3366CC.
        map.setRoute(points, 0xFF000000 | (int) record.color);
      }
      else
      {
        map.setRoute(null, 0);
      }
    }
  }

  @Override
  void updateSourceLocation()
  {
      List<MapLocation> locations = controller.queryStructList(
              ApiCommand.ServiceDetail_GetMapLocations, MapLocation.class);
      currentLocation = controller.queryStruct(ApiCommand.ServiceDetail_GetMapSrcLocation,
              MapLocation.class);

    map.setLocations(locations);
    map.invalidate();
    // Each location update also rechecks the route shape.
    updateShape();
  }

  private StopMapView map;
  private MapLocation currentLocation;

  // Last shape shown, to skip unchanged updates
  private ServiceShape shape;
  private StopMapView.MapListener mapListener = new MapEventForwarder(this);
  private Controller controller;

}
