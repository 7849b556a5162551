/*
 * Wraps a Google Maps MapView in a FrameLayout that draws stop markers, vehicle markers and one
 * route polyline, and reports marker and camera events to a MapListener. The GoogleMap arrives
 * asynchronously, so setController, setLocations, setVehicles, setRoute and zoomToContent keep
 * their input in pending fields while map is null, and setupMap replays them once the map is
 * ready. Camera updates are also held until the view has a width. stopsById and vehiclesById are
 * keyed by marker.a(), while stopMarkersById and vehicleMarkersById are keyed by stop or vehicle
 * id, and each pair is rebuilt together. Once a controller is set, a map callback reloads the
 * stops for the visible bounds from it.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Coordinates;
import com.pelvilio.tv.Vehicle;
import com.pelvilio.tv.MapLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopMapView extends FrameLayout implements FilterableView {
    private GoogleMap map;
    private MapView mapView;

    private MapListener listener;

    /**
     * stopsById turns a clicked marker back into its stop, and stopMarkersById finds a stop's
     * marker by stop id.
     */
    private HashMap<String,MapLocation> stopsById = new HashMap<>();
    private HashMap<String,Marker> stopMarkersById = new HashMap<>();

    /**
     * The same two-way lookup for vehicles, kept in step by setVehicles.
     */
    private HashMap<String,Vehicle> vehiclesById = new HashMap<>();
    private HashMap<String,Marker> vehicleMarkersById = new HashMap<>();

    /**
     * The last list passed to setLocations, kept so setupMap can replay it when pendingStops is
     * set.
     */
    private List<MapLocation> stops;
    private boolean pendingStops;
    private List<Marker> stopMarkers = new ArrayList<>();
    private List<Marker> vehicleMarkers = new ArrayList<>();
    /**
     * Both dots are drawn once, when the view is built, and shared by every stop marker.
     */
    private Bitmap activeIcon = createDot(0xff00ff00);
    private Bitmap inactiveIcon = createDot(0xffffffff);
    /**
     * Only the latest deferred vehicle list, route and camera update are kept; earlier calls made
     * before the map was ready are overwritten.
     */
    private List<Vehicle> pendingVehicles;
    private List<LatLng> pendingRoute;
    private int pendingRouteColor;
    private Polyline routeLine;
    private Controller controller;
    private TextView emptyLabel;
    private CameraUpdate pendingCamera;
    /**
     * Last seen camera bearing in degrees, subtracted from each vehicle heading so icons point the
     * right way on a rotated map.
     */
    private float bearing;
    /**
     * selectVehicle and selectStop clear both of these before setting one.
     */
    private Vehicle selectedVehicle;
    private MapLocation selectedStop;
    private boolean pendingController;
    private boolean pendingLocate;
    /**
     * Stored so setupMap can apply an inset that arrived before the map did.
     */
    private int bottomInset;

    @SuppressWarnings("UnnecessaryLambda")
    public StopMapView(Context context) {
        super(context);

        mapView = new MapView(context);

        addView(mapView);

        MapsInitializer.initialize(context);
        mapView.a(new Bundle());
        // Until this callback runs, map is null and every setter defers its work.
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            setupMap();
        });
    }

    private Bitmap createDot( int color ) {
        int size = (int) DisplayScale.dp(14);
        int width = (int) DisplayScale.dp(2);
        // Insetting the radius by the stroke width keeps the outline, which is centred on the
        // circle's edge, inside the bitmap. Example: size 28 and width 4 give radius 12, so the
        // stroke reaches 14 px from the centre, exactly the bitmap's edge.
        int radius = (size-width)/2;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(size/2,size/2,radius,paint);
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(size/2,size/2,radius,paint);
        return bitmap;
    }

    private void applyPendingCamera() {
        // Applies a camera update that was deferred until the map was ready and laid out
        if( map != null && pendingCamera != null ) {
            map.a(pendingCamera);
            pendingCamera = null;
        }
    }

    /**
     * Selected items whose markers are no longer in the id maps are dropped without touching a
     * marker.
     */
    private void clearSelection() {
        if( selectedVehicle != null ) {
            Marker marker = vehicleMarkersById.get(selectedVehicle.id);
            if( marker != null ) {
                marker.e();
            }
            selectedVehicle = null;
        }
        if( selectedStop != null ) {
            Marker marker = stopMarkersById.get(selectedStop.id);
            if( marker != null ) {
                marker.e();
            }
            selectedStop = null;
        }
    }

    @SuppressWarnings("UnnecessaryLambda")
    private void setupMap() {
        enableMyLocation();
        map.c().c(false);
        map.c().a(false);
        map.c().b(true);
        map.a(false);
        // Pad the bottom of the map by the current inset
        map.setPadding(0,0,0, bottomInset);

        bearing = map.a().d;
        // Stop and vehicle lookups are independent, so a marker id found in both maps reports both
        // clicks. Returning true tells the map the click was handled, so its default click
        // behaviour is skipped.
        map.setOnMarkerClickListener(marker -> {
            if( listener != null ) {
                MapLocation clickedStop = stopsById.get(marker.a());
                if( clickedStop != null ) {
                    listener.onStopClick(clickedStop);
                }
                Vehicle clickedVehicle = vehiclesById.get(marker.a());
                if( clickedVehicle != null ) {
                    listener.onVehicleClick(clickedVehicle);
                }
            }
            marker.h();
            return true;
        });


        // A marker that maps to a stop goes to onStopDetail; only otherwise is it looked up as a
        // vehicle.
        map.a((GoogleMap.e) marker -> {
            if( listener != null ) {
                MapLocation clickedStop = stopsById.get(marker.a());
                if( clickedStop != null ) {
                    listener.onStopDetail(clickedStop);
                } else {
                    Vehicle clickedVehicle = vehiclesById.get(marker.a());
                    if( clickedVehicle != null ) {
                        listener.onVehicleDetail(clickedVehicle);
                    }
                }
            }
        });

        // Only vehicle markers raise this action; stop markers are ignored.
        map.a((GoogleMap.f) marker -> {
            if( StopMapView.this.listener != null ) {
                Vehicle clickedVehicle = vehiclesById.get(marker.a());
                if( clickedVehicle != null ) {
                    listener.onVehicleSecondaryAction(clickedVehicle);
                }
            }
        });

        map.setOnCameraMoveStartedListener(reason -> {
            // Notify the listener when the camera starts moving from a gesture or an API animation
            if( reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
                    || reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION ) {
                if( StopMapView.this.listener != null ) {
                    StopMapView.this.listener.onCameraMoveStarted();
                }
            }
        });

        // Watch for camera movement to adjust rotation of vehicle icons on the fly.
        map.a(() -> {
            float newBearing = map.a().d;
            // Any change in bearing, however small, re-renders every vehicle icon.
            if( newBearing != bearing ) {
                bearing = newBearing;
                TripUtils.log("Adjusting bearing for vehicles %f", bearing);
                updateVehicleBearings();
            }
        });

        map.a(new MapInfoWindowAdapter(this));

        // The controller is replayed first because it creates emptyLabel, which reloadStopsInView
        // needs. Locate runs last so zoomToContent sees the markers just built from pending stops.
        if( pendingController ) {
            pendingController = false;
            setController(controller);
        }
        if( pendingStops ) {
            setLocations(stops);
            pendingStops = false;
        }
        if( pendingVehicles != null ) {
            setVehicles(pendingVehicles);
            pendingVehicles = null;
        }
        if( pendingRoute != null ) {
            setRoute(pendingRoute, pendingRouteColor);
            pendingRoute = null;
            pendingRouteColor = 0;
        }
        if( pendingCamera != null ) {
            applyPendingCamera();
        }
        if( pendingLocate ) {
            pendingLocate = false;
            zoomToContent();
        }
    }

    private Location getMyLocation() {
        try {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Tries the last GPS fix first. A missing location permission ends in null through the
            // SecurityException catch, so callers must handle null.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if( location == null ) {
                // Fall back to the best enabled provider
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                String fallbackProvider = locationManager.getBestProvider(criteria, true /*enabled only*/);
                if( fallbackProvider != null ) {
                    location = locationManager.getLastKnownLocation(fallbackProvider);
                }
            }
            return location;
        } catch( SecurityException e ) {
            return null;
        }
    }

    private void updateVehicleBearings() {
        // Redraw vehicle icons to adjust their rotation to the map bearing
        for( Marker marker : vehicleMarkers ) {
            // Relies on every marker in vehicleMarkers having an entry in vehiclesById, which
            // setVehicles keeps true.
            Vehicle vehicle = vehiclesById.get(marker.a());
            Bitmap icon = renderVehicleIcon(vehicle.code, (int) vehicle.heading);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    private void reloadStopsInView() {
        // Before the first layout the visible bounds are not meaningful, so nothing is loaded.
        if( getWidth() == 0 ) {
            return;
        }
        LatLngBounds latLngBounds = map.b().a().e;
        // Sends a point taken from the visible bounds plus the absolute latitude and longitude
        // spans between the bounds' two corners.
        List<MapLocation> locations = controller.queryStructList(ApiCommand.Location_GetMapLocations,
                MapLocation.class,
                latLngBounds.b().a, latLngBounds.b().b,
                Math.abs(latLngBounds.b.a - latLngBounds.a.a),
                Math.abs(latLngBounds.b.b - latLngBounds.a.b)
        );
        // A null result clears all stops and shows the zoom-in label. emptyLabel exists here
        // because this method is only reached through the listener that setController registers
        // after creating the label.
        if( locations == null ) {
            setLocations(Collections.emptyList());
            emptyLabel.setVisibility(VISIBLE);
        } else {
            setLocations(locations);
            emptyLabel.setVisibility(GONE);
        }
    }

    public void onStart() {
        mapView.b();
    }

    public void onStop() {
        mapView.onStop();
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    public void zoomToContent() {
        if( map == null ) {
            pendingLocate = true;
            return;
        }

        // With no stops it centres at zoom 16 on the device's last location, then on the
        // controller's origin, and does nothing if neither is available.
        if( stopMarkers.size() == 0 ) {
            Location myLocation = getMyLocation();
            if( myLocation != null ) {
                animateTo(myLocation.getLatitude(), myLocation.getLongitude(), 16);
            } else if( controller != null ) {
                Coordinates location = controller.queryStruct(ApiCommand.Location_GetOrigin, Coordinates.class);
                if( location != null ) {
                    animateTo(location.latitude, location.longitude, 16);
                }
            }
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for( Marker marker : stopMarkers ) {
            builder.include(marker.b());
        }
        // Fits every stop marker into view with 50 px padding.
        CameraUpdate bounds = CameraUpdateFactory.newLatLngBounds(builder.a(), 50);
        moveCamera(bounds);
    }

    public float getCurrentZoom() {
        if( map != null ) {
            return map.a().b;
        }
        // Before the map is ready, 16 is returned, the same level zoomToContent uses.
        return 16;
    }

    @Override
    public void onDestroy() {
        mapView.a();
        if( controller != null ) {
            controller.destroy();
            // Cleared so later calls such as zoomToContent skip the controller branch.
            controller = null;
        }
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout(changed, left, top, right, bottom);
        // The first layout gives the view a width, so a camera update deferred by moveCamera can
        // now apply.
        applyPendingCamera();
    }

    @Override
    public void onPause() {
        mapView.c();
    }

    @Override
    public void onResume() {
        mapView.d();
    }

    public void setBottomInset( int offset ) {
        // Stored even before the map exists so setupMap can apply it.
        this.bottomInset = offset;
        if( map != null ) {
            CameraPosition cameraPosition = map.a();
            map.setPadding(0,0,0, offset);
            // Re-center on the current target so the new padding takes effect
            map.a(CameraUpdateFactory.newLatLng(cameraPosition.a));
        }
    }

    public void setListener( MapListener listener ) {
        this.listener = listener;
    }

    public void setLocations( List<MapLocation> stops ) {
        // Stored even when deferred, because setupMap replays this field.
        this.stops = stops;
        if( map == null ) {
            pendingStops = true;
            return;
        }

        // Every stop marker is rebuilt from scratch. The stop behind any old marker that passes
        // the f() check is matched by id afterwards, so the same stop is passed to h() again.
        MapLocation selectedLocation = null;
        for( Marker marker : stopMarkers ) {
            if( marker.f() ) {
                selectedLocation = stopsById.get(marker.a());
            }
            marker.g();
        }
        stopsById.clear();
        stopMarkersById.clear();
        stopMarkers.clear();

        for( MapLocation location : stops ) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(location.latitude, location.longitude));
            markerOptions.b(location.title);
            // Empty snippets are not set on the marker.
            if( location.snippet.length() > 0 ) {
                markerOptions.a(location.snippet);
            }
            markerOptions.a(0.5f, 0.5f);
            if( location.active ) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(activeIcon));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(inactiveIcon));
            }
            Marker marker = map.addMarker(markerOptions);
            stopMarkers.add(marker);
            stopsById.put(marker.a(), location);
            stopMarkersById.put(location.id, marker);
            if( selectedLocation != null && location.id.equals(selectedLocation.id) ) {
                marker.h();
            }
        }
    }

    /**
     * Markers are reused by vehicle id and moved in place; those left over are removed at the end.
     * Example: old vehicles A and B with new B and C update B, add C and remove A. A null list
     * removes every vehicle marker.
     */
    public void setVehicles( List<Vehicle> vehicles ) {
        if( map == null ) {
            pendingVehicles = vehicles;
            return;
        }

        Map<String, Marker> existingMarkers = new HashMap<>();
        for( Marker marker : vehicleMarkers ) {
            existingMarkers.put(vehiclesById.get(marker.a()).id, marker);
        }
        vehiclesById.clear();
        vehicleMarkersById.clear();
        vehicleMarkers.clear();
        Vehicle oldSelectedVehicle = selectedVehicle;
        selectedVehicle = null;

        if( vehicles != null ) {
            for( Vehicle vehicle : vehicles ) {
                // The selection survives a refresh only if a vehicle with the same id is still
                // present.
                if( oldSelectedVehicle != null && vehicle.id.equals(oldSelectedVehicle.id) ) {
                    selectedVehicle = oldSelectedVehicle;
                }
                Bitmap icon = renderVehicleIcon(vehicle.code, (int) vehicle.heading);
                Marker marker = existingMarkers.get(vehicle.id);
                if( marker != null ) {
                    marker.setPosition(new LatLng(vehicle.latitude, vehicle.longitude));
                    marker.b(vehicle.title);
                    marker.a(vehicle.snippet);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                    existingMarkers.remove(vehicle.id);
                } else {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(vehicle.latitude, vehicle.longitude));
                    markerOptions.b(vehicle.title);
                    markerOptions.a(vehicle.snippet);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                    markerOptions.a(0.5f, 0.5f);
                    markerOptions.a(1f);
                    marker = map.addMarker(markerOptions);
                }
                vehicleMarkers.add(marker);
                vehiclesById.put(marker.a(), vehicle);
                vehicleMarkersById.put(vehicle.id, marker);
            }
        }

        for( Marker marker : existingMarkers.values() ) {
            marker.g();
        }
    }

    private Bitmap renderVehicleIcon( String vehicleType, int vehicleHeading ) {
        // The heading is made relative to the map bearing, and adding 360 keeps the sum
        // non-negative for values in 0 to 359. Example: heading 30 and bearing 90 give 300.
        int markerBearing = (vehicleHeading+360-(int)bearing) % 360;
        MarkerDrawable drawable = new MarkerDrawable(getContext(), vehicleType, markerBearing);
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void focusVehicle( String vehicleId ) {
        Vehicle vehicle = findVehicle(vehicleId);
        if( vehicle != null ) {
            // Keeps the current zoom, truncated to an int.
            animateTo(vehicle.latitude, vehicle.longitude, (int) getCurrentZoom());
        }
    }

    public void enableMyLocation() {
        if( map != null ) {
            try {
                // A SecurityException, as when location permission is missing, is logged and
                // ignored.
                map.b(true);
            } catch( SecurityException e ) {
                TripUtils.log("Failed to enable my location");
            }
        }
    }

    private Vehicle findVehicle( String vehicleId ) {
        // Looks at live markers first, then at a vehicle list still waiting for the map.
        Marker vehicleMarker = vehicleMarkersById.get(vehicleId);
        if( vehicleMarker != null ) {
            return vehiclesById.get(vehicleMarker.a());
        } else if( pendingVehicles != null ) {
            for( Vehicle vehicle : pendingVehicles ) {
                if( vehicle.id.equals(vehicleId) ) {
                    return vehicle;
                }
            }
        }
        return null;
    }

    public void setController( Controller controller ) {
        this.controller = controller;
        if( map == null ) {
            pendingController = true;
            return;
        }

        // From here every trigger of this listener reloads the stops for the visible area from the
        // controller.
        map.a((GoogleMap.b_2) position -> StopMapView.this.reloadStopsInView());

        // A 60 dp dark strip along the bottom, hidden until a reload returns no stop list.
        LayoutParams labelParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) DisplayScale.dp(60),
                Gravity.BOTTOM);
        emptyLabel = new TextView(getContext());
        emptyLabel.setBackgroundColor(0xb0000000);
        emptyLabel.setText("Zoom in to see stops.");
        emptyLabel.setTextColor(0xffffffff);
        emptyLabel.setTextSize(14);
        emptyLabel.setLayoutParams(labelParams);
        emptyLabel.setGravity(Gravity.CENTER);
        emptyLabel.setVisibility(View.GONE);
        addView(emptyLabel);
    }

    public void selectVehicle( String vehicleId ) {
        clearSelection();
        // A null id only clears the current selection.
        if( vehicleId != null ) {
            Marker marker = vehicleMarkersById.get(vehicleId);
            if( marker != null ) {
                selectedVehicle = vehiclesById.get(marker.a());
                marker.h();
            }
        }
    }

    public void selectStop( String stopId ) {
        clearSelection();
        if( stopId != null ) {
            Marker marker = stopMarkersById.get(stopId);
            if( marker != null ) {
                selectedStop = stopsById.get(marker.a());
                marker.h();
                // Also moves the camera to the stop at the current zoom.
                animateTo(marker.b().a, marker.b().b, (int) getCurrentZoom());
            }
        }
    }

    public void setRoute( List<LatLng> points, int color ) {
        if( map == null ) {
            pendingRoute = points;
            pendingRouteColor = color;
            return;
        }

        // Only one route line is kept; a new route replaces it, and null points just remove it.
        if( routeLine != null ) {
            routeLine.a();
            routeLine = null;
        }
        if( points != null ) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(points);
            polylineOptions.a(DisplayScale.dp(5));
            polylineOptions.a(color);
            this.routeLine = map.addPolyline(polylineOptions);
        }
    }

    public void animateTo( double lat, double lon, int zoom ) {
        // Zoom is an int; callers pass 16 or the current zoom truncated.
        moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
    }

    private void moveCamera( CameraUpdate position ) {
        // Defer camera changes until the map is ready and laid out
        if( getWidth() == 0 || map == null ) {
            // Each deferred update replaces the previous one; onLayout or setupMap applies the
            // last.
            pendingCamera = position;
        } else {
            map.a(position);
        }
    }

    /**
     * Callbacks raised from the listeners installed in setupMap; each is skipped while no listener
     * is set.
     */
    public interface MapListener {
        void onCameraMoveStarted();
        void onStopDetail( MapLocation stop );
        void onStopClick( MapLocation stop );
        void onVehicleDetail( Vehicle vehicle );
        void onVehicleClick( Vehicle vehicle );
        void onVehicleSecondaryAction( Vehicle vehicle );
    }
}
