/*
 * Draws a marker: a dark filled shape with a drop shadow and a white outline, rotated by the given
 * angle, with an upright white label centred on top. The constructor builds the path once in a
 * square of 36 scaled units. draw() paints the shape in two passes with one reused Paint.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class MarkerDrawable extends Drawable {

	private Paint strokePaint;
	private Paint textPaint;
	private Path shape;
	private String label;
	private int angle;
	private int size;

	public MarkerDrawable(Context context, String text, int angle) {
		this.label = text;
		this.angle = angle;
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// At scale 2, size is 72 and inset is 10.
		size = (int)(36 * scale);
		int inset = (int)(5 * scale);
		RectF oval = new RectF(inset, inset, size - inset, size - inset);
		shape = new Path();
		if (angle >= 0) {
			shape.moveTo(size / 2, 0);
			// The arc runs 320° from 290° and leaves a 40° gap around 270°, which points up. Lines
			// through the top-centre point (size/2, 0) bridge that gap and form the tip.
			shape.addArc(oval, 290, 320);
			shape.lineTo(size / 2, 0);
			shape.close();
		} else {
			shape.addOval(oval, Path.Direction.CW);
		}
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(2f);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(10 * scale);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setColor(Color.WHITE);
		textPaint.setSubpixelText(true);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(getBounds().centerX(), getBounds().centerY());
		canvas.rotate(angle);
		// The canvas rotates about the bounds centre and then shifts back, so the path's 0..size
		// coordinates sit centred in the bounds.
		canvas.translate(-getBounds().width() / 2, -getBounds().height() / 2);
		strokePaint.setColor(0xFF404040);
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setShadowLayer(5, 0, 0, 0xFF000000);
		canvas.drawPath(shape, strokePaint);
		strokePaint.setColor(0xFFFFFFFF);
		strokePaint.setShadowLayer(0, 0, 0, 0);
		strokePaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(shape, strokePaint);
		// Restoring before the label keeps the text upright whatever the angle.
		canvas.restore();
		float width = textPaint.measureText(label);
		// ascent() is negative, so subtracting half of it lowers the baseline and centres the text
		// vertically.
		canvas.drawText( label, getBounds().centerX() - width / 2, getBounds().centerY() - textPaint.ascent() / 2, textPaint);
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getOpacity() {
		// 0 equals PixelFormat.UNKNOWN; setAlpha and setColorFilter below ignore their arguments.
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
