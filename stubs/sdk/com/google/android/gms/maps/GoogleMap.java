// Stand-in for Google Maps' GoogleMap (short member names): the map of one MapView. It keeps the
// camera, markers, lines and listeners, moves the camera when asked or dragged (a Web Mercator
// view of 256 dp tiles, no rotation or padding) and calls the camera listeners back; a click on a
// marker icon goes to the marker click listener, and the info window the adapter gives for a
// marker reports its clicks and long clicks.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
	/** The info window click listener. */
	public interface e { void onInfoWindowClick(Marker marker); }
	/** The info window long click listener. */
	public interface f { void onInfoWindowLongClick(Marker marker); }
	/** The camera change listener. */
	public interface b_2 { void onCameraChange(CameraPosition position); }
	public interface OnCameraMoveListener { void onCameraMove(); }

	public interface OnCameraMoveStartedListener {
		int REASON_GESTURE = 1;
		int REASON_API_ANIMATION = 2;
		int REASON_DEVELOPER_ANIMATION = 3;
		void onCameraMoveStarted(int reason);
	}

	/** a(marker) gives the whole window, else b(marker) its contents. */
	public interface InfoWindowAdapter {
		View a(Marker marker);
		View b(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Polyline> polylines = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
	private int markerCount;
	private Marker shown;
	private View window;
	private InfoWindowAdapter adapter;
	private OnMarkerClickListener markerClickListener;
	private e windowClickListener;
	private f windowLongClickListener;
	private OnCameraMoveStartedListener moveStartedListener;
	private OnCameraMoveListener moveListener;
	private b_2 changeListener;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public CameraPosition a() { return camera; }
	public UiSettings c() { return uiSettings; }
	public void a(boolean enabled) { }
	public void setPadding(int left, int top, int right, int bottom) { }
	public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
	public void a(e listener) { windowClickListener = listener; }
	public void a(f listener) { windowLongClickListener = listener; }
	public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }
	public void a(OnCameraMoveListener listener) { moveListener = listener; }
	public void a(b_2 listener) { changeListener = listener; }
	public void a(InfoWindowAdapter adapter) { this.adapter = adapter; }

	/** Shows the device location; like the real map it needs a location permission. */
	public void b(boolean enabled) {
		Context context = view.getContext();
		if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			throw new SecurityException("my location needs a location permission");
	}

	public Projection b() {
		LatLng southwest = fromScreen(0, view.getHeight());
		LatLng northeast = fromScreen(view.getWidth(), 0);
		return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
	}

	public void a(CameraUpdate update) {
		if (update.bounds == null) {
			moveTo(update.target, Float.isNaN(update.zoom) ? camera.b : update.zoom,
					OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
			return;
		}
		LatLngBounds bounds = update.bounds;
		double width = Math.max(x(bounds.b.b) - x(bounds.a.b), 1e-9) * tile();
		double height = Math.max(y(bounds.a.a) - y(bounds.b.a), 1e-9) * tile();
		// A map not yet laid out, or a padding as wide as the view, is clamped to 1 px here, where
		// the real map throws IllegalStateException for a map of size 0.
		double scale = Math.min(Math.max(1, view.getWidth() - 2 * update.padding) / width,
				Math.max(1, view.getHeight() - 2 * update.padding) / height);
		moveTo(bounds.b(), (float) (Math.log(scale) / Math.log(2)),
				OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
	}

	public Marker addMarker(MarkerOptions options) {
		ImageView icon = new ImageView(view.getContext());
		Marker marker = new Marker(this, icon, "m" + markerCount++, options);
		icon.setOnClickListener(v -> {
			// A false answer only opens the info window; the real map also moves the camera to the
			// marker.
			if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
				show(marker);
		});
		view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(polylines, options);
		polylines.add(line);
		view.invalidate();
		return line;
	}

	/** For Marker: the marker whose info window is shown, or null. */
	public Marker shown() {
		return shown;
	}

	/** For Marker: shows the info window of marker, or none when marker is null. */
	public void show(Marker marker) {
		if (window != null)
			view.removeView(window);
		shown = null;
		window = null;
		// With no adapter no window shows, where the real map draws a default one with the title
		// and snippet.
		if (marker == null || adapter == null)
			return;
		window = adapter.a(marker);
		if (window == null)
			window = adapter.b(marker);
		if (window == null)
			return;
		shown = marker;
		window.setOnClickListener(v -> {
			if (windowClickListener != null)
				windowClickListener.onInfoWindowClick(marker);
		});
		window.setOnLongClickListener(v -> {
			if (windowLongClickListener != null)
				windowLongClickListener.onInfoWindowLongClick(marker);
			return true;
		});
		// The window is added as a live view whose children take touches; the real map draws it as
		// a still image, so there only the whole-window listeners act.
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Centres each marker icon on its position, and the info window just above its marker. */
	void layout() {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			Marker marker = child == window ? shown : (Marker) child.getTag();
			PointF p = toScreen(marker.b());
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = Math.round(p.x) - width / 2;
			int top = child == window ? Math.round(p.y) - height : Math.round(p.y) - height / 2;
			child.layout(left, top, left + width, top + height);
		}
	}

	void draw(Canvas canvas) {
		for (Polyline line : polylines)
			line.draw(canvas, this::toScreen);
	}

	/** A drag by (dx, dy) pixels moves the target as far the other way; a tap moves nothing. */
	void drag(float dx, float dy) {
		if (dx != 0 || dy != 0)
			moveTo(fromScreen(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy), camera.b,
					OnCameraMoveStartedListener.REASON_GESTURE);
	}

	private void moveTo(LatLng target, float zoom, int reason) {
		if (moveStartedListener != null)
			moveStartedListener.onCameraMoveStarted(reason);
		camera = new CameraPosition(target, Math.max(2, Math.min(21, zoom)), camera.d);
		layout();
		view.invalidate();
		if (moveListener != null)
			moveListener.onCameraMove();
		if (changeListener != null)
			changeListener.onCameraChange(camera);
	}

	/** The world's width in pixels at zoom 0. */
	private double tile() {
		return 256 * view.getResources().getDisplayMetrics().density;
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private PointF toScreen(LatLng point) {
		double scale = tile() * Math.pow(2, camera.b);
		return new PointF((float) ((x(point.b) - x(camera.a.b)) * scale + view.getWidth() / 2.0),
				(float) ((y(point.a) - y(camera.a.a)) * scale + view.getHeight() / 2.0));
	}

	private LatLng fromScreen(float sx, float sy) {
		double scale = tile() * Math.pow(2, camera.b);
		double x = x(camera.a.b) + (sx - view.getWidth() / 2.0) / scale;
		double y = y(camera.a.a) + (sy - view.getHeight() / 2.0) / scale;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}
}
