/*
 * Draws three person icons side by side to show an occupancy level. The three tinted icons are
 * static, so every instance shares them, and they are built on the first construction.
 * setOccupancy stores the level and asks for a redraw. onDraw then picks an icon for each slot,
 * and onMeasure sizes the width to fit three icons scaled to the given height.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvilio.tripview.lite.R;

public class OccupancyView extends View {
	/**
	 * These are shared by every instance and loaded only while emptyIcon is still null.
	 */
	private static Drawable emptyIcon;
	private static Drawable midIcon;
	private static Drawable fullIcon;
	private int occupancy;
	private Paint paint;

	public OccupancyView(Context context) {
		super(context);
		initPaint(context);
	}

	public OccupancyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public OccupancyView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		initPaint(context);
	}

	private void initPaint(Context context) {
		loadIcons(context);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	private static void loadIcons(Context context) {
		if(emptyIcon == null) {
			int emptyColor = 0xD0D0D0;
			int midColor = 0x404040;
			int fullColor = 0xC01020;

			emptyIcon = TripUtils.tintDrawable(context, R.drawable.person, emptyColor);
			midIcon = TripUtils.tintDrawable(context, R.drawable.person, midColor);
			fullIcon = TripUtils.tintDrawable(context, R.drawable.person, fullColor);
		}
	}

	public int getOccupancy() {
		return occupancy;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int spacing = (int)DisplayScale.dp(1);
		final int h = getHeight();
		// Scales the icon's aspect ratio to the view height. Example: a 24x32 icon at height 64
		// gives w = 48.
		final int w = emptyIcon.getIntrinsicWidth() * h / emptyIcon.getIntrinsicHeight();

		int x = 0;
		for(int i=0; i<3; ++i) {
			Drawable icon;

			// Example: occupancy 2 draws mid, mid, empty; 3 draws three mid; 4 or more draws three
			// full; 0 or less draws three empty.
			if(occupancy <= i) {
				icon = emptyIcon;
			} else if(occupancy < 4) {
				icon = midIcon;
			} else {
				icon = fullIcon;
			}

			icon.setBounds(x, 0, x + w, h);
			icon.draw(canvas);
			x += spacing + w;
		}
}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int h = View.MeasureSpec.getSize(heightMeasureSpec);
		final int spacing = (int)DisplayScale.dp(1);
		// Counts one spacing per icon, including after the last one. Example: h 64, spacing 2,
		// 24x32 icon gives (2 + 48) * 3 = 150.
		final int w = (spacing + (emptyIcon.getIntrinsicWidth() * h / emptyIcon.getIntrinsicHeight())) * 3;
		final int modeW = View.MeasureSpec.getMode(widthMeasureSpec);

		int finalW = 0;
		// AT_MOST caps the width at the parent's limit, EXACTLY takes the given size, and
		// UNSPECIFIED uses the computed width. The height is always taken from the spec as it is.
		switch(modeW)
		{
		case View.MeasureSpec.AT_MOST:
			finalW = Math.min(w, View.MeasureSpec.getSize(widthMeasureSpec));
			break;
		case View.MeasureSpec.EXACTLY:
			finalW = View.MeasureSpec.getSize(widthMeasureSpec);
			break;
		case View.MeasureSpec.UNSPECIFIED:
			finalW = w;
			break;
		}

		setMeasuredDimension(finalW, h);
	}

	public void setOccupancy(int occupancy) {
		this.occupancy = occupancy;
		invalidate();
	}
}
