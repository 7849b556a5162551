/*
 * Shows a rail map the user can pan, pinch-zoom and tap, with live vehicle markers and a balloon
 * for the selected vehicle. Stations are drawn into an off-screen bitmap at a committed centre and
 * scale; during a gesture, panX, panY and zoom only shift and stretch that bitmap, and rebuildMap
 * folds them into the centre and scale and resets them. Each touch is first hit-tested for a
 * station callout or vehicle; a press on one is tracked like a button, and anything else becomes a
 * pan, pinch or tap that clears the balloon. Vehicles arrive through updateVehicle, and selections
 * go out through MapListener.
 */
package com.pelvilio.tripview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Vehicle;
import com.pelvilio.tv.Screen;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class TripPanel extends ViewGroup implements FilterableView {
    /**
     * Every call site checks the listener for null first, so a view without a listener still
     * works.
     */
    public interface MapListener {
        // The viewport has been panned or zoomed.
        void onViewportChanged();
        // A vehicle on the map has been tapped and its balloon has been displayed.
        void onVehicleTapped(Vehicle vehicle);
        void onVehicleSelected(Vehicle vehicle);
        // The selected vehicle has been deselected or removed.
        void onVehicleDeselected(Vehicle vehicle);
        // A station on the map has been tapped.
        void onStationSelected(String stationId);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * With caching off, onDraw frees the bitmap after each frame, and the current bitmap is freed
     * at once.
     */
    @Override
    public void onPause() {
        setAllowCaching(false);
        recycleMap();
    }

    @Override
    public void onResume() {
        setAllowCaching(true);
    }

    /**
     * Each lookup creates a short-lived controller and destroys it before returning, so no
     * controller outlives the call.
     */
    private String nameToStopId(String name) {
        Controller controller=new Controller(Screen.RailMap);
        String stopId = controller.queryString(ApiCommand.RailMap_NameToStopId, routeId, name);
        controller.destroy();
        return stopId;
    }

    private String stopIdToName(String stopId) {
        Controller controller=new Controller(Screen.RailMap);
        String name = controller.queryString(ApiCommand.RailMap_StopIdToName, routeId, stopId);
        controller.destroy();
        return name;
    }

    /**
     * A null id clears the balloon without notifying the listener; an id with no pin changes
     * nothing.
     */
    public void selectVehicle(String id) {
        if(id==null) {
            clearBalloon();
        } else {
            TripSelection pin = vehicles.get(id);
            if (pin != null) {
                showBalloon(pin);
            }
        }
    }

    /**
     * HashMap.keySet is a live view, so the result reflects later updates and removals.
     */
    public Collection<String> getVehicleIds() {
        return vehicles.keySet();
    }

    public void setAllowCaching(boolean allowCaching) {
        this.allowCaching=allowCaching;
    }

    public void setClickableStations(boolean clickableStations) {
        this.clickableStations=clickableStations;
    }

    public void setSelectedStation(String selectedStation) {
        if(selectedStation!=null) {
            String stopName=stopIdToName(selectedStation);
            this.selectedStation=railData.findStation(stopName);
        } else {
            this.selectedStation=null;
        }
        // The selected station is drawn into the bitmap, so an existing bitmap must be redrawn;
        // with none, onDraw builds it later.
        if(mapBitmap!=null)
            rebuildMap();
        invalidate();
    }

    private void clampScale() {
        // Keeps scale between 0.1 and 3 times the display scale; for example, a display scale of 2
        // allows 0.2 to 6.
        if(scale<DisplayScale.getScale()*0.1F) scale=DisplayScale.getScale()*0.1F;
        if(scale>DisplayScale.getScale()*3F) scale=DisplayScale.getScale()*3F;
    }

    private void clampCenter() {
        // Keeps the view centre inside the rail data's bounds, so the map can't be panned past its
        // own extent.
        if(centerX<railData.getMinX()) centerX=railData.getMinX();
        if(centerY<railData.getMinY()) centerY=railData.getMinY();
        if(centerX>railData.getMaxX()) centerX=railData.getMaxX();
        if(centerY>railData.getMaxY()) centerY=railData.getMaxY();
    }

    private void clearBalloon() {
        selectedVehicle=null;
        if(balloonView!=null) {
            removeView(balloonView);
            balloonView = null;
        }
    }

    private void rebuildMap() {
        WindowManager windowManager=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display=windowManager.getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);
        // Twice the display size in each dimension, capped at 2048; for example, a 1080 by 1920
        // display gives 2048 by 2048, since 2160 and 3840 are both above the cap.
        int width=Math.min(2048, size.x*2);
        int height=Math.min(2048, size.y*2);
        // The bitmap is reused unless the size has changed, such as after rotation; RGB_565 has no
        // alpha and uses half the memory of ARGB_8888.
        if(mapBitmap==null || mapBitmap.getWidth()!=width || mapBitmap.getHeight()!=height) {
            recycleMap();
            mapBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            mapCanvas=new Canvas(mapBitmap);
        }
        // Uses the scale before zoom is applied: on screen the pan is multiplied by zoom, so
        // panX*zoom/(scale*zoom) reduces to panX/scale; for example, panX 100 at scale 2 moves the
        // centre 50 units left.
        centerX-=(panX/scale);
        centerY-=(panY/scale);
        scale*=zoom;

        clampScale();
        clampCenter();

        // The gesture is now drawn into the bitmap, so it is reset to stop onDraw from applying it
        // a second time.
        panX=0;
        panY=0;
        zoom=1;

        // paint is white, so this clears the previous map.
        mapCanvas.drawRect(0F, 0F, width, height, paint);
        mapCanvas.save();
        // These transforms put map point (centerX, centerY) at the bitmap's centre, scaled by the
        // committed scale.
        mapCanvas.translate(width/2, height/2);
        mapCanvas.scale(scale, scale);
        mapCanvas.translate(-centerX, -centerY);
        railData.draw(mapCanvas);
        if(selectedStation!=null)
            selectedStation.draw(mapCanvas, 1);
        mapCanvas.restore();
    }

    /**
     * Frees the bitmap's pixel memory; because mapBitmap becomes null, the next onDraw rebuilds
     * it.
     */
    public void recycleMap() {
        if(mapBitmap!=null) {
            mapBitmap.recycle();
            mapBitmap=null;
        }
        if(mapCanvas!=null) {
            mapCanvas = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the balloon's bottom centre on the vehicle, using the same transform as the
        // markers in onDraw; for example, a point 10 units right of centre at scale 2 and zoom 1
        // in a 400-pixel view gives x = 220 before half the balloon width is subtracted.
        if(selectedVehicle!=null) {
            PointF point=selectedVehicle.getLocation().getPosition();
            float x = (point.x - centerX) * scale * zoom + getWidth() / 2;
            float y = (point.y - centerY) * scale * zoom + getHeight() / 2;
            x+=panX*zoom;
            y+=panY*zoom;

            int width=balloonView.getMeasuredWidth();
            int height=balloonView.getMeasuredHeight();
            x=x-width/2;
            y=y-height;
            balloonView.layout((int)x, (int)y, (int)x+width, (int)y+height);
        }
    }

    // Find the distance between two pointers on multi-touch screens.
    private float pointerDistance(MotionEvent event) {
        float x=Math.abs(event.getX(0)-event.getX(1));
        float y=Math.abs(event.getY(0)-event.getY(1));
        return (float)Math.sqrt(x*x+y*y);
    }

    /**
     * Returns false over empty map, so the down event becomes a possible pan or tap; a hit starts
     * a 100 ms TouchDelay.
     */
    private boolean beginPress(float x, float y) {
        pressedTarget=hitTest(x, y);
        if(pressedTarget!=null) {
            pendingTouch =new TouchDelay(x, y);
            pressed=true;
            return true;
        } else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action=event.getAction()&MotionEvent.ACTION_MASK;
        // While a press is in its first 100 ms, sliding off the target turns it into a pan; after
        // the delay has run, every event goes to handleTouchOnTarget, even off the target.
        if(pressedTarget!=null) {
            if(pendingTouch!=null && hitTest(event.getX(), event.getY())!=pressedTarget) {
                // Touch missed the item we're waiting for; so it's really a map pan.
                pendingTouch.cancel();
                pendingTouch=null;
                touchActive=true;
            } else
                return handleTouchOnTarget(event);

        }
        // Moves and pointer events after a finished or declined gesture are refused until the next
        // down event.
        if(!touchActive && action!=MotionEvent.ACTION_DOWN) return false;

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                if(beginPress(event.getX(), event.getY())) {
                    return true;
                }
                touchX=event.getX();
                touchY=event.getY();
                touchActive=true;
                tapCandidate=true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The distance is recorded only when the second finger lands; any added finger
                // rules out a tap.
                if(event.getPointerCount()==2) {
                    pinchStartDistance =pointerDistance(event);
                }
                tapCandidate=false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if(event.getPointerCount()==2) {
                    // With two pointers, the lifted index is 0 or 1, so one minus it is the finger
                    // that stays; panning then continues from that finger without a jump, after
                    // the pinch is committed.
                    int pointerIndex = 1-((event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                    rebuildMap();
                    touchX = event.getX(pointerIndex);
                    touchY = event.getY(pointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount()>1) {
                    // Zoom is relative to the pinch start; for example, fingers 200 pixels apart
                    // moving to 300 apart give 1.5, which stretches the bitmap until the next
                    // rebuild.
                    zoom=pointerDistance(event)/ pinchStartDistance;
                    invalidate();
                    requestLayout();  // So balloons can reposition.
                    if(listener!=null) listener.onViewportChanged();
                } else {
                    float x=event.getX(0);
                    float y=event.getY(0);
                    float dx=x-touchX;
                    float dy=y-touchY;
                    // touchX has not moved since the down event, so the 5-pixel limit is measured
                    // from where the finger landed.
                    if(tapCandidate && Math.abs(dx)<5 && Math.abs(dy)<5)
                        // Protect against wiggles being counted as a real pan.
                        return true;
                    else
                        tapCandidate=false;

                    touchX =x;
                    touchY =y;
                    // The pan builds up in screen pixels and is only drawn into the bitmap by the
                    // next rebuild.
                    panX +=dx;
                    panY +=dy;
                    invalidate();
                    requestLayout();  // So balloons can reposition.
                    if(listener!=null) listener.onViewportChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
                touchActive=false;
                // A tap on empty map deselects, telling the listener before clearBalloon drops
                // selectedVehicle; any other gesture is committed into the bitmap.
                if(tapCandidate) {
                    if(selectedVehicle!=null) {
                        if(listener!=null)
                            listener.onVehicleDeselected(selectedVehicle.getTrip());
                    }
                    clearBalloon();
                } else {
                    rebuildMap();
                    invalidate();
                    requestLayout();
                    zoom = 1;
                }
                break;
        }
        return true;
    }

    public TripPanel(Context context, MapListener listener, String routeId, String desiredStation) {
        super(context);
        setWillNotDraw(false);
        this.routeId=routeId;
        this.listener=listener;
        allowCaching=true;
        try {
            railData=new StationMap(context, routeId);
        } catch (IOException e) {
            TripUtils.log("Failed to read rail data");
        }

        // This runs while mapBitmap is still null, so no rebuild happens before paint and scale
        // are set below.
        setSelectedStation(desiredStation);
        if(selectedStation!=null) {
            centerX=selectedStation.getCenterX();
            centerY=selectedStation.getCenterY();
        } else {
            centerX=railData.getRatioX();
            centerY=railData.getRatioY();
        }

        paint=new Paint();
        paint.setColor(Color.WHITE);
        // Starts at 1.5 times the display scale, inside the range clampScale allows.
        scale=DisplayScale.getScale()*1.5F;
        zoom=1.0F;
        vehicles=new HashMap<>();
    }

    private void showBalloon(TripSelection pin) {
        selectedVehicle =pin;
        // The balloon is inflated and added once, then reused and given new text for each vehicle.
        if(balloonView==null) {
            LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            balloonView=inflater.inflate(R.layout.balloon_map_overlay, null);
            balloonView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            balloonView.setOnTouchListener(new BackgroundTouchListener(this));
            addView(balloonView);
        }

        TextView title=(TextView)balloonView.findViewById(R.id.balloon_item_title);
        TextView snippet=(TextView)balloonView.findViewById(R.id.balloon_item_snippet);
        title.setText(pin.getTrip().title);
        snippet.setText(pin.getTrip().snippet);

        // Layout places the balloon, so a relayout moves it to the new vehicle.
        requestLayout();
    }

    private boolean handleTouchOnTarget(MotionEvent event) {
        Object target = hitTest(event.getX(), event.getY());
        boolean hit = target==pressedTarget;
        // The highlight follows whether the finger is over the target; release over it fires the
        // action, like a button.
        switch(event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (hit != pressed) {
                    pressed = hit;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(pressed && listener!=null) {
                    if(pressedTarget instanceof Callout) {
                        // The station is notified only if its label resolves to a stop id.
                        String stopId=nameToStopId(((Callout)pressedTarget).getLabel());
                        if(stopId!=null)
                            listener.onStationSelected(stopId);
                    } else if(pressedTarget instanceof TripSelection) {
                        // The balloon is shown first, so selectedVehicle is already set when the
                        // listener is told.
                        showBalloon((TripSelection)pressedTarget);
                        listener.onVehicleTapped(selectedVehicle.getTrip());
                    }
                }
                pressed=false;
                pressedTarget=null;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed=false;
                pressedTarget=null;
                break;
        }
        return true;
    }

    private Object hitTest(float x, float y) {
        Object target=null;
        // Converts view coordinates to map coordinates using only the committed centre and scale,
        // which match the screen when no gesture is in progress.
        float tx=(x-getWidth()/2)/scale+centerX;
        float ty=(y-getHeight()/2)/scale+centerY;
        // Stations take priority, but the already selected station can't be hit; vehicles are
        // tried only when no station is found.
        if(clickableStations) {
            Callout station=railData.nearestStationWithin(tx, ty);
            if(station!=null && station!=selectedStation)
                target=station;
        }
        if(target==null) {
            TripSelection nearest = null;
            float distance = Float.MAX_VALUE;
            for (Map.Entry<String, TripSelection> entry : vehicles.entrySet()) {
                PointF point = entry.getValue().getLocation().getPosition();
                // Distances are squared screen pixels; for example, a display scale of 2 gives a
                // 46-pixel range, compared as 2116.
                float dx = Math.abs(point.x - tx)*scale;
                float dy = Math.abs(point.y - ty)*scale;
                float d = dx*dx + dy*dy;
                if (d < distance) {
                    nearest = entry.getValue();
                    distance = d;
                }
            }

            float touchRange = DisplayScale.getScale() * 23;
            if (nearest != null && distance < touchRange*touchRange)
                target = nearest;
        }

        return target;
    }

    /**
     * Separates a quick press from the start of a pan: the press is held for 100 ms before it is
     * committed.
     */
    private class TouchDelay implements Runnable {
        private Handler handler=new Handler();
        private float startX;
        private float startY;
        public TouchDelay(float startX, float startY) {
            handler.postDelayed(this, 100);
            this.startX=startX;
            this.startY=startY;
        }

        /**
         * Restoring the start point makes the pan that follows measure its first move from the
         * down event.
         */
        public void cancel() {
            handler.removeCallbacks(this);
            touchX=startX;
            touchY=startY;
            pressed=false;
            pressedTarget=null;
        }

        @Override
        public void run() {
            // Clearing pendingTouch commits the press; beginPress doesn't redraw, so the pressed
            // highlight first appears here.
            pendingTouch=null;
            invalidate();
        }
    }

    public void updateVehicle(Vehicle vehicle) {
        PathLocation location=null;
        // A pin is created the first time a vehicle id is seen and reused after that.
        TripSelection pin=vehicles.get(vehicle.id);
        if(pin==null) {
            pin=new TripSelection();
            vehicles.put(vehicle.id, pin);
        }
        pin.setTrip(vehicle);
        Connection connection=railData.parseConnection(vehicle.connection);
        if(connection!=null) {
            // Tries to keep the vehicle on the line index it had before, and falls back to
            // routeBetween for new vehicles or when that fails.
            if(pin.getLocation()!=null)
                location=railData.routeOnLine(connection, pin.getLocation().getIndex());
            if(location==null)
                location=railData.routeBetween(connection);
        }
        // A vehicle whose connection can't be placed is removed, and deselected if it was
        // selected.
        if(location==null) {
            removeVehicle(vehicle.id);
            return;
        }

        if(selectedVehicle!=null && vehicle.id.equals(selectedVehicle.getTrip().id)) {
            selectedVehicle.getTrip();
            // Layout runs later, so it reads the location set below and the balloon follows the
            // vehicle.
            requestLayout();
        }

        pin.setLocation(location);
    }

    public void removeVehicle(String id) {
        vehicles.remove(id);
        if(selectedVehicle!=null && id.equals(selectedVehicle.getTrip().id)) {
            // The listener is told before clearBalloon, because clearBalloon sets selectedVehicle
            // to null.
            if (listener != null)
                listener.onVehicleDeselected(selectedVehicle.getTrip());
            clearBalloon();
        }
    }

    public void centerOnVehicle(String id) {
        TripSelection pin=vehicles.get(id);
        if(pin!=null) {
            // An unknown id is ignored; the new centre is clamped only by a rebuild, here or in
            // the next onDraw.
            centerX = pin.getLocation().getPosition().x;
            centerY = pin.getLocation().getPosition().y;
            if (mapBitmap != null) rebuildMap();
            invalidate();
            requestLayout();
        }
    }

    public void centerOnStation(String id) {
        String stopName=stopIdToName(id);
        // A station name that isn't found leaves the view unchanged.
        Callout station=railData.findStation(stopName);
        if(station!=null) {
            centerX=station.getCenterX();
            centerY=station.getCenterY();
            if(mapBitmap!=null) rebuildMap();
            invalidate();
            requestLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set first background color
        canvas.drawColor(Color.WHITE);
        canvas.save();
        // The map is rebuilt lazily here after recycleMap or before the first draw.
        if(mapBitmap==null)
            rebuildMap();
        canvas.translate(getWidth()/2, getHeight()/2);
        canvas.save();
        // Zoom is applied before the pan translate, so the pan is scaled as well, matching the
        // panX*zoom used for markers and the balloon.
        canvas.scale(zoom, zoom);
        canvas.translate(-mapBitmap.getWidth()/2, -mapBitmap.getHeight()/2);
        canvas.translate(panX, panY);
        canvas.drawBitmap(mapBitmap, 0, 0, paint);

        canvas.restore();

        if(pressed) {
            // The pressed callout is drawn directly at the committed scale, on top of the bitmap.
            if(pressedTarget instanceof Callout) {
                Callout callout = (Callout) pressedTarget;
                canvas.save();
                canvas.scale(scale, scale);
                canvas.translate(-centerX, -centerY);
                callout.draw(canvas, 1);
                canvas.restore();
            }
        }

        for(Map.Entry<String, TripSelection> entry : vehicles.entrySet()) {
            PathLocation location=entry.getValue().getLocation();
            canvas.save();
            canvas.translate(panX*zoom, panY*zoom);
            // Markers are drawn at full resolution rather than into the bitmap, so vehicle updates
            // need no rebuild.
            canvas.translate((-centerX+location.getPosition().x)*scale*zoom, (-centerY+location.getPosition().y)*scale*zoom);
            MarkerDrawable marker=new MarkerDrawable(getContext(), entry.getValue().getTrip().code, (int)location.getHeading());

            // These offsets centre the marker on the vehicle's point.
            int x = -marker.getIntrinsicWidth() / 2;
            int y = -marker.getIntrinsicHeight() / 2;
            marker.setBounds(x, y, x+ marker.getIntrinsicWidth(), y+marker.getIntrinsicHeight());

            marker.draw(canvas);
            canvas.restore();
        }

        // While paused, the bitmap is freed after every frame, so each draw rebuilds it.
        if(!allowCaching)
            recycleMap();

        canvas.restore();
    }

    View balloonView;
    MapListener listener;
    private String routeId;
    private StationMap railData;
    /**
     * zoom is the pinch factor on top of scale until rebuildMap commits it, and 1 means no pinch.
     */
    private float zoom, pinchStartDistance;
    /**
     * The map point at the view centre and the map-to-pixel scale the bitmap was drawn with.
     */
    private float centerX, centerY, scale;
    private float touchX, touchY;
    /**
     * Screen-pixel pan not yet drawn into the bitmap.
     */
    private float panX, panY;
    /**
     * touchActive means a pan or pinch is running; tapCandidate means no second finger and no move
     * of 5 pixels or more yet.
     */
    private boolean touchActive, tapCandidate, clickableStations;
    private boolean allowCaching;
    private Bitmap mapBitmap;
    private Canvas mapCanvas;
    /**
     * Non-null only during the first 100 ms of a press on a target.
     */
    private TouchDelay pendingTouch;
    private Object pressedTarget;
    private boolean pressed;
    private Paint paint;
    /**
     * Keyed by vehicle id.
     */
    private HashMap<String, TripSelection> vehicles;
    private Callout selectedStation;
    TripSelection selectedVehicle;
}
