/*
 * Forwards StopMapView events to the ServiceMapView's VehicleListener. Camera moves request a
 * refresh, and vehicle detail, click and secondary action map to selected, deselected and
 * long-pressed. Stop events are ignored. view.listener is used without a null check, so it must be
 * set first.
 */
package com.pelvilio.tripview;

import com.pelvilio.tv.Vehicle;
import com.pelvilio.tv.MapLocation;

class MapEventForwarder implements StopMapView.MapListener {

  final ServiceMapView view;

  MapEventForwarder(ServiceMapView view)
  {
    this.view = view;
  }

  @Override
  public void onStopDetail(MapLocation stop) {

  }

  @Override
  public void onStopClick(MapLocation stop) {
  }

  @Override
  public void onCameraMoveStarted()
  {
    view.listener.onRefreshRequested();
  }

  @Override
  public void onVehicleDetail(Vehicle vehicle)
  {
    view.listener.onVehicleSelected(vehicle);
  }

  @Override
  public void onVehicleClick(Vehicle vehicle)
  {
    view.listener.onVehicleDeselected(vehicle);
  }

  @Override
  public void onVehicleSecondaryAction(Vehicle vehicle)
  {
    view.listener.onVehicleLongPressed(vehicle);
  }
}
