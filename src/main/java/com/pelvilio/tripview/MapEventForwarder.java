package com.pelvilio.tripview;

import com.pelvilio.tv.Coordinates2;
import com.pelvilio.tv.Viewport;

class MapEventForwarder implements StopMapView.MapListener {

  final ServiceMapView view;

  MapEventForwarder(ServiceMapView view)
  {
    this.view = view;
  }

  /**
   * Stop events from the map are ignored.
   */
  @Override
  public void onStopSelected(Viewport input) {

  }

  @Override
  public void onStopClicked(Viewport input) {
  }

  @Override
  public void onCameraMoved()
  {
    // No null check here, so a listener must be set before the map reports events.
    view.listener.onRefreshRequested();
  }

  @Override
  public void onVehicleSelected(Coordinates2 vehicle)
  {
    view.listener.onVehicleSelected(vehicle);
  }

  @Override
  public void onVehicleDeselected(Coordinates2 vehicle)
  {
    view.listener.onVehicleDeselected(vehicle);
  }

  @Override
  public void onVehicleLongPressed(Coordinates2 vehicle)
  {
    view.listener.onVehicleLongPressed(vehicle);
  }
}
