// Stand-in for Google Maps' MapView: a plain view holding one GoogleMap, handed over on the main
// thread by getMapAsync. The map places marker icons and the info window as child views and
// draws its lines; a drag on the view moves the camera. The lifecycle calls (a(Bundle), b(), d(),
// c(), onStop(), a(), onLowMemory()) have nothing to do.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap(this);
	private float downX;
	private float downY;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xffe8e4d8);
		setWillNotDraw(false);
	}

	public void a(Bundle savedInstanceState) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void a() {
	}

	public void onStop() {
	}

	public void onLowMemory() {
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		map.layout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		map.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The camera jumps once when the finger lifts, and nothing zooms, where the real map
			// follows the finger and zooms by pinch or double tap.
			map.drag(downX - event.getX(), downY - event.getY());
		}
		return true;
	}
}
