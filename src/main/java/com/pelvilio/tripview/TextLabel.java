/*
 * Reads a label's flags, anchor point, string and transform from a stream and draws the text under
 * that transform, left or right aligned at its origin.
 */
package com.pelvilio.tripview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.IOException;

public class TextLabel {
	private String text;
	private Matrix transform;
	private float originX;
	private float baselineY;
	private RectF textBounds;
	private Callout marker;
	private boolean alignRight;
	private float textWidth;

	public TextLabel(DataInputStream dis) throws IOException {
		int flags = dis.readByte();
		originX = dis.readFloat();
		baselineY = dis.readFloat();
		text = dis.readUTF();
		transform = StationMap.readMatrix(dis);

		// Bit value 2 of the flags right-aligns the text so it ends at originX.
		alignRight = (flags & 2) != 0;
	}

	private void updateBounds(Paint paint, float textWidth) {
		float left = alignRight ? originX - textWidth : originX;
		// ascent is negative, so the box spans from above the baseline to below it; e.g.
		// right-aligned at x 100 with width 40 gives left 60.
		textBounds = new RectF(
				left, baselineY + paint.ascent(),
				left + textWidth, baselineY + paint.descent());
		if (transform != null) {
			transform.mapRect(textBounds);
		}
	}

	public String getText() {
		return text;
	}

	public void setMarker(Callout marker) {
		this.marker = marker;
	}

	public void draw(Canvas c, Paint paint) {
		c.save();
		c.concat(transform);
		// The width is measured on the first draw because it needs the paint, then cached together
		// with the bounds.
		if (textWidth == 0) {
			textWidth = paint.measureText(text);
			updateBounds(paint, textWidth);
		}
		float left = alignRight ? originX - textWidth : originX;
		c.drawText(text, left, baselineY, paint);
		c.restore();
	}
}
