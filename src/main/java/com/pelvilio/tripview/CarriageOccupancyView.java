/*
 * Draws occupancy as a row of carriages. For each carriage, onDraw first draws it grey at full
 * height, then draws a coloured, bottom-aligned fill over it; both the colour and the fill height
 * come from the digit read for that carriage. The string is read from its end, so carriage 0 on
 * the left shows the last character and the locomotive on the right shows the first. All sizes
 * follow the view's measured height.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * One bar per occupancy character, filled from the bottom by level. The last bar is drawn as a
 * locomotive.
 */
public class CarriageOccupancyView extends View {
	private Paint paint;
	private String occupancy;

	public CarriageOccupancyView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Eight carriages are shown until setOccupancy replaces this value.
		occupancy = "12344321";
	}

	private int carriageColor(final int i) {
		switch (carriageState(i)) {
		case 0:
		case 1:
		case 2:
			// States 0 to 2 share a colour. States 6 to 9, and -1 for non-digits, return 0, and
			// onDraw then skips the fill.
			return 0xFF339E35;
		case 3:
			return 0xFFEBB537;
		case 4:
			return 0xFFC01020;
		case 5:
			return 0xFF801020;
		default:
			return 0;
		}
	}

	private int carriageState(final int i) {
		// Reads from the end: carriage 0 takes the last character, so "123" gives carriage 0 state
		// 3.
		final int info = occupancy.charAt(occupancy.length() - i - 1);
		if (info < '0' || info > '9')
			return -1;
		return info - '0';
	}

	private int getCarriageCount() {
		// A null occupancy draws nothing. carriageState is only called for indexes below this
		// count.
		return occupancy == null ? 0 : occupancy.length();
	}

	private int getCarriageHeight() {
		return getHeight();
	}

	private int getCarriageWidth() {
		// Carriages are four thirds as wide as they are high: a height of 18 px gives a width of
		// 24 px.
		return getCarriageHeight() * 4 / 3;
	}

	public String getOccupancy() {
		return occupancy;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < getCarriageCount(); i++) {
			// The grey background is drawn first, so an empty or partly filled carriage still
			// shows its outline.
			paint.setColor(0xFFCCCCCC);
			drawCarriage(canvas, i, getCarriageHeight());

			final int color = carriageColor(i);
			if (color != 0) {
				// State 0 gets a colour but a fill height of 0, so it adds nothing visible.
				final int height = carriageFillHeight(i);
				paint.setColor(color);
				drawCarriage(canvas, i, height);
			}
		}
	}

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// The size is fixed regardless of the specs and of the actual carriage count. At scale 2
		// it is 18 px high and 8 × (24 + 2) + 1 = 209 px wide.
		final int desiredHeight = (int) (DisplayScale.dp(9));
		// always sized for eight carriages
		final int desiredWidth = (int) ((8 * (desiredHeight * 4 / 3.0f + DisplayScale
			.dp(1)) + 1));
		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	public void setOccupancy(String occupancy) {
		this.occupancy = occupancy;
		// Only redraws; onMeasure doesn't depend on the string, so no relayout is needed.
		invalidate();
	}

	/** Draws a rectangle at the bottom of the view. */
	private void drawCarriage(Canvas canvas, final int i, final int height) {

		// Each carriage is followed by a dp(1) gap: at 24 px wide and scale 2, carriage 3 starts
		// at 3 × 26 = 78.
		float startX = i * (getCarriageWidth() + DisplayScale.dp(1));
		// Bottom-aligned: a shorter fill starts lower.
		final float startY = getCarriageHeight() - height;

		final RectF rect = new RectF(startX, startY, startX
			+ getCarriageWidth(), startY + height);
		if (i < getCarriageCount() - 1) {
			canvas.drawRect(rect, paint);

		} else {
			// The last carriage is drawn as a locomotive with a rounded front
			if (height < getCarriageHeight()) {
				// A partial fill clips the full locomotive outline to the fill rectangle, so the
				// rounded front is cut at the same height as the other carriages.
				canvas.save();
				canvas.clipRect(rect);
			}

			final int radius = getCarriageHeight();
			final int rectWidth = getCarriageWidth();
			// The radius equals the carriage height. The 270° to 360° arc of an oval twice as tall
			// runs from the top edge down to the bottom-right corner.
			final float circleStart = startX + rectWidth - radius;

			// With height 18 and width 24, circleStart is startX + 6, so the top runs flat for 6
			// px and the quarter arc ends at startX + 24, height 18.
			final RectF oval = new RectF(circleStart - radius, 0, startX + rectWidth,
				getCarriageHeight() * 2);

			Path path = new Path();
			// The path starts top-left, runs along the top, follows the arc to the bottom-right,
			// comes back along the bottom and closes up the left side.
			path.moveTo(startX, 0);
			path.lineTo(circleStart, 0);
			path.arcTo(oval, 270, 90);
			path.lineTo(startX, getCarriageHeight());
			path.close();

			canvas.drawPath(path, paint);

			if (height < getCarriageHeight()) {
				// Pairs with the save above; both use the same condition.
				canvas.restore();
			}
		}
	}

	/**
	 * 1 gives 30%, 2 gives 70%, and 3 or more fills fully. At 18 px that is 5 and 12 px.
	 */
	private int carriageFillHeight(int i) {
		int height;
		switch (carriageState(i)) {
		case 0:
		case -1:
			height = 0;
			break;
		case 1:
			height = (int) (getCarriageHeight() * .3f);
			break;
		case 2:
			height = (int) (getCarriageHeight() * .7f);
			break;
		default:
			height = getCarriageHeight();
		}
		return height;
	}
}
