package com.pelvilio.tripview;

import android.content.Context;
import android.view.View;

import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Vehicle;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.MapLocation;

import java.util.HashSet;
import java.util.List;

/**
 * Service view backed by a TripPanel that shows the stations and vehicles of a service.
 */
public class ServiceDetailListView extends ServiceView {

  public ServiceDetailListView(Context context, 
          Controller controller) {

    this.controller = controller;
    final String mapSource = controller.queryString( 
        ApiCommand.ServiceDetail_GetDatabaseName);
    // The field initializers have already run here, so mapListener is set.
    view = new TripPanel(context, mapListener, mapSource, null);
  }

  @Override
  void setVehicles(List<Vehicle> vehicles)
  {
    // Start from every shown ID and strike off each one updated. Whatever is left gets removed.
    // Vehicles with an empty connection are skipped, so a shown one is removed.
    final HashSet<String> toRemove = new HashSet<>();
    toRemove.addAll(view.getVehicleIds());
    for (Vehicle vehicle : vehicles)
    {
      if (vehicle.connection.length() > 0)
      {
        view.updateVehicle(vehicle);
        // Vehicles are matched to panel IDs by their id.
        toRemove.remove(vehicle.id);
      }
    }
    // Vehicles missing from the update are removed
    for (String id : toRemove)
    {
      view.removeVehicle(id);
    }

    view.invalidate();
  }

  @Override
  void selectStation(String stationId)
  {
    view.setSelectedStation(stationId);
    view.centerOnStation(stationId);
    // Kept for centerOnSelection.
    selectedStation  = stationId;
  }

  @Override
  View getView()
  {
    return view;
  }

  @Override
  void onStart()
  {
  }

  @Override
  void onDestroy()
  {
    if (view != null)
    {
      view.recycleMap();
    }
  }

  @Override
  void updateSourceLocation()
  {
      MapLocation viewport = controller.queryStruct(
              ApiCommand.ServiceDetail_GetMapSrcLocation, MapLocation.class);

        // A null viewport leaves the current selection unchanged.
        if (viewport != null)
        {
          view.setSelectedStation(viewport.id);
          selectedStation = viewport.id;
        }
  }

  @Override
  void focusVehicle(String vehicleId)
  {
    // Selects only; highlightVehicle is what moves the view.
    view.selectVehicle(vehicleId);
  }

  @Override
  void highlightVehicle(String vehicleId)
  {
    // Center on selected vehicle
    view.centerOnVehicle(vehicleId);
  }

  @Override
  void centerOnSelection()
  {
    // Uses the last station from selectStation or updateSourceLocation. It may be null if neither
    // has run.
    view.centerOnStation(selectedStation); 
  }

  @Override
  void updateShape()
  {
  }

  private String selectedStation;
  private TripPanel view;
  private TripPanel.MapListener mapListener = new VehicleEventForwarder(this);
  private Controller controller;

}
