/*
 * Abstract base for service displays. Subclasses implement the display operations, lifecycle hooks
 * default to doing nothing, and vehicle events are reported through the protected listener set by
 * setListener.
 */
package com.pelvilio.tripview;

import android.view.View;

import com.pelvilio.tv.Vehicle;

import java.util.List;

public abstract class ServiceView {

  public interface VehicleListener {
    void onVehicleSelected(Vehicle bus);
    void onVehicleDeselected(Vehicle bus);
    void onVehicleLongPressed(Vehicle bus);
    void onRefreshRequested();
  }
  
  public ServiceView()
  {
  }

  void onResume() { }

  void onPause() { }

  void onStop() { }

  void onLowMemory() { }

  void setListener(VehicleListener listener)
  {
    this.listener = listener;
  }

  abstract void onStart();

  abstract void onDestroy();

  abstract void selectStation(String stationId);

  abstract void setVehicles(List<Vehicle> vehicles);

  abstract void highlightVehicle(String vehicleId);

  abstract void centerOnSelection();

  abstract void focusVehicle(String vehicleId);

  abstract void updateShape();

  abstract void updateSourceLocation();

  abstract View getView();

  /**
   * Null until setListener runs. The forwarders read it at event time, so a later setListener
   * takes effect.
   */
  protected VehicleListener listener;

}
