// Stand-in for Google Maps' Polyline: a line its map keeps and draws; a() removes it.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;
import java.util.function.Function;

public class Polyline {
	private final List<Polyline> map;
	private final PolylineOptions options;

	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public void a() {
		// Nothing is redrawn: the line stays on screen until the view next redraws, where the real
		// one vanishes at once.
		map.remove(this);
	}

	/** Draws the line through the screen points toScreen gives. */
	public void draw(Canvas canvas, Function<LatLng, PointF> toScreen) {
		Path path = new Path();
		for (LatLng point : options.points) {
			PointF p = toScreen.apply(point);
			if (path.isEmpty())
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(options.width);
		paint.setColor(options.color);
		canvas.drawPath(path, paint);
	}
}
