/*
 * Loads a rounded box from a binary stream, keeps its transform both ways and draws it in one of
 * three fill colors. Hit testing runs in two stages: first a padded screen-space box, then the
 * exact box in local coordinates through the inverse matrix. Four edge-midpoint anchors, mapped to
 * map space, let a route find where it crosses the box.
 */
package com.pelvilio.tripview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.IOException;

public class Callout {
	private String label;
	private Matrix transform;
	private Matrix inverse;
	private RectF bounds;
	private RectF hitBounds;
	private PointF leftAnchor;
	private Paint paint;
	private float centerX;
	private float centerY;
	private PointF rightAnchor;
	private PointF topAnchor;
	private PointF bottomAnchor;

	public Callout(String label, DataInputStream dis, Paint paint) throws IOException {
		this.label = label;
		this.paint = paint;

		// Bit value 4 of the flags says a separate anchor rectangle and matrix follow the main
		// transform.
		int flags = dis.readByte();
		bounds = new RectF();
		bounds.left = dis.readFloat();
		bounds.top = dis.readFloat();
		// The stream holds width and height, so right and bottom are offsets from left and top.
		bounds.right = bounds.left + dis.readFloat();
		bounds.bottom = bounds.top + dis.readFloat();
		hitBounds = new RectF(bounds);
		transform = StationMap.readMatrix(dis);
		// hitBounds becomes the axis-aligned box around the transformed rectangle, so for a
		// rotated box it is looser than the shape itself.
		transform.mapRect(hitBounds);
		inverse = new Matrix();
		transform.invert(inverse);

		//Padding
		hitBounds.left -= 5;
		hitBounds.right += 5;
		hitBounds.top -= 5;
		hitBounds.bottom += 5;
		//Save center of bounds
		centerX = hitBounds.centerX();
		// The padding is symmetric, so this center equals the center of the transformed box.
		centerY = hitBounds.centerY();

		RectF markerBounds = bounds;
		Matrix markerTransform = transform;
		if ((flags & 4) != 0) {
			//Anchor bounds are provided
			markerBounds = new RectF();
			markerBounds.left = dis.readFloat();
			markerBounds.top = dis.readFloat();
			markerBounds.right = markerBounds.left + dis.readFloat();
			markerBounds.bottom = markerBounds.top + dis.readFloat();
			markerTransform = StationMap.readMatrix(dis);
		}

		float[] anchorPoints = new float[] {
			markerBounds.left, markerBounds.centerY(), //left middle
			markerBounds.right, markerBounds.centerY(), //right middle
			markerBounds.centerX(), markerBounds.top, //top center
			markerBounds.centerX(), markerBounds.bottom, //bottom center
		};
		// Anchors are mid-edge points mapped through the marker transform; e.g. rect (0,0,20,10)
		// gives left (0,5) and top (10,0) before mapping.
		markerTransform.mapPoints(anchorPoints);
		leftAnchor = new PointF(anchorPoints[0], anchorPoints[1]);
		rightAnchor = new PointF(anchorPoints[2], anchorPoints[3]);
		topAnchor = new PointF(anchorPoints[4], anchorPoints[5]);
		bottomAnchor = new PointF(anchorPoints[6], anchorPoints[7]);
	}

	public String getLabel() {
		return label;
	}

	public boolean contains(float x, float y) {
		//Check quickly against outer bounds first
		if (!hitBounds.contains(x, y)) {
			return false;
		}

		//Transform screen to map coordinates
		float[] p = new float[] { x, y };
		inverse.mapPoints(p);
		float mx = p[0];
		float my = p[1];

		return bounds.contains(mx, my);
	}

	public PointF getLeftAnchor() {
		return leftAnchor;
	}

	public PointF getRightAnchor() {
		return rightAnchor;
	}

	public PointF getTopAnchor() {
		return topAnchor;
	}

	public float getCenterX() {
		return hitBounds.centerX();
	}

	public float getCenterY() {
		return hitBounds.centerY();
	}

	public void draw(Canvas c, int state) {
		c.save();
		c.concat(transform);
		// State 1 fills green, 2 yellow and anything else white; the shared paint is then switched
		// to a black 2-pixel stroke, which it keeps after drawing.
		switch (state) {
		case 1:
			paint.setColor(Color.GREEN);
			break;
		case 2:
			paint.setColor(Color.YELLOW);
			break;
		default:
			//Background color
			paint.setColor(Color.WHITE);
		}
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);
		c.drawRoundRect(bounds, 5, 5, paint);

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		c.drawRoundRect(bounds, 5, 5, paint);
		c.restore();
	}

	public PointF getBottomAnchor() {
		return bottomAnchor;
	}

	public float distanceSquared(float x, float y) {
		//Get magnitude squared of hit box offset
		float dx = Math.abs(x - centerX);
		float dy = Math.abs(y - centerY);
		return dx * dx + dy * dy;
	}
}
