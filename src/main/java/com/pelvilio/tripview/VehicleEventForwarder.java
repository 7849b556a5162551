/*
 * Relays TripPanel events to the owning ServiceDetailListView's listener, skipping each when no
 * listener is set. A tap selects, a deselection deselects, a viewport change requests a refresh,
 * and station selection is ignored.
 */
package com.pelvilio.tripview;

import com.pelvilio.tv.Vehicle;

class VehicleEventForwarder implements TripPanel.MapListener {

  final ServiceDetailListView owner;

  VehicleEventForwarder(ServiceDetailListView owner)
  {
    this.owner = owner;
  }

  @Override
  public void onVehicleTapped(Vehicle bus)
  {
    if (owner.listener != null)
    {
      owner.listener.onVehicleSelected(bus);
    }
  }

  @Override
  public void onStationSelected(String stopId)
  {
  }

  @Override
  public void onVehicleDeselected(Vehicle bus)
  {
    if (owner.listener != null)
    {
      owner.listener.onVehicleDeselected(bus);
    }
  }

  @Override
  public void onVehicleSelected(Vehicle bus)
  {
    if (owner.listener != null)
    {
      owner.listener.onVehicleLongPressed(bus);
    }
  }

  @Override
  public void onViewportChanged()
  {
    if (owner.listener != null)
    {
      owner.listener.onRefreshRequested();
    }
  }
}
