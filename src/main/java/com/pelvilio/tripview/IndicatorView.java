/*
 * Draws a station-indicator board: a black time bar at the top, three columns in the middle for
 * the first train, and a black bottom bar for the next two trains. The board is painted into an
 * off-screen frameBitmap, which is then copied to the screen. layoutViews rebuilds the paints and
 * rectangles when the size, the stop list or a destination changes. A change to platform or due
 * values clears contentValid so the whole frame is redrawn, and setTime redraws only the time bar.
 * The owner calls scrollStopList repeatedly, and each call moves the pre-rendered stop list up one
 * pixel.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class IndicatorView extends View {

	/**
	 * layoutValid forces layoutViews, contentValid forces a full redraw of the frame, and
	 * timeRendered records whether the latest time text has been drawn.
	 */
	private boolean layoutValid, contentValid, timeRendered;

	private static class Row {
		String dueValue;
		String platform;
		String destination;
		String dueUnits;
	}

	/**
	 * Row 0 fills the middle columns and rows 1 and 2 fill the bottom bar. Every setter's index
	 * must be 0, 1 or 2.
	 */
	private Row [] rows = new Row[3];

	private List<String> stopList;
	/**
	 * Number of scrollStopList calls to skip before scrolling begins. layoutViews sets it to 20
	 * when the list overflows its area.
	 */
	private int scrollPause;

	private RectF nextPlatformRect;
	private RectF platformHeaderRect;
	private RectF nextDueOutRect;
	private RectF dueOutHeaderRect;

	private RectF nextTrainsRect;

	private RectF stopListRect;

	private Paint paint, largePaint, mediumPaint, smallPaint;

	private Canvas frameCanvas;

	private RectF timeBarRect;
	private RectF bottomBarRect;

	private RectF dueOutColumnRect;
	private RectF platformColumnRect;
	private RectF stopsColumnRect;

	private float viewWidth;
	private float viewHeight;

	private float largeTextSize;
	private float mediumTextSize;
	private float smallTextSize;

	private float padding;
	private float smallPadding;

	private float dueOutWidth;
	private float columnWidth;

	private float timeBarHeight;

	private float contentWidth;
	private float contentHeight;

	private float minsWidth;

	private float bottomBarHeight;

	/**
	 * Stop names rendered once per layout, one per line. It is null when no stop list is set.
	 */
	private Bitmap stopListBitmap;

	/**
	 * Pixel height of stopListBitmap and the scroll period: scrollOffset wraps back to 0 when it
	 * reaches this value.
	 */
	private int stopListHeight;
	private int scrollOffset;

	/**
	 * Holds the whole board between draws. onDraw repaints only the stale regions into it and then
	 * copies it to the screen.
	 */
	private Bitmap frameBitmap;

	private RectF timeRect;

	/**
	 * Text baselines for each row. Row 0 is measured from the top of the due-out column, and rows
	 * 1 and 2 from the top of the bottom bar.
	 */
	private float [] rowTops = new float[3];

	private RectF [] destinationRects = new RectF[3];
	private RectF [] limitedStopsRects = new RectF[3];
	private RectF [] platformRects = new RectF[3];
	private RectF [] dueUnitsRects = new RectF[3];
	private RectF [] dueValueRects = new RectF[3];

	private String timeText = "";
	private RectF timeNowLabelRect;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Rows are created up front, so the setters and checks never see a null Row.
		for (int i = 0; i < 3; i++)
			rows[i] = new Row();
	}

	private void drawDueOutColumn(Canvas canvas) {
		paint.setColor(0xFF0000C0); // blue
		canvas.drawRect(dueOutColumnRect, paint);

		// The header and due value are drawn only when row 0 has a non-empty due value. Otherwise
		// the column stays plain blue.
		if (hasDueValue(0)) {
			drawLeftText(canvas, "Due Out", dueOutHeaderRect, smallPaint, Color.WHITE);
			drawLeftText(canvas, rows[0].dueUnits, dueUnitsRects[0], smallPaint, Color.WHITE);
			drawRightText(canvas, rows[0].dueValue, dueValueRects[0], mediumPaint, Color.WHITE);
		}
	}

	private void drawStopsColumn(Canvas canvas) {
		paint.setColor(0xFF00008C);
		canvas.drawRect(stopsColumnRect, paint);

		if (hasDestination(0)) {
			drawLeftText(canvas, rows[0].destination, destinationRects[0], largePaint, Color.YELLOW);
			drawLeftText(canvas, "Limited Stops", limitedStopsRects[0], smallPaint, Color.WHITE);
		}
	}

	private void drawPlatformColumn(Canvas canvas) {
		paint.setColor(0xFF0000C0); // blue
		canvas.drawRect(platformColumnRect, paint);

		if (hasPlatform(0)) {
			drawCenteredText(canvas, "Platform", platformHeaderRect, smallPaint, Color.WHITE);
			drawCenteredText(canvas, rows[0].platform, platformRects[0], mediumPaint, Color.WHITE);
		}
	}

	private void drawStopList(Canvas canvas) {
		if (stopListBitmap == null)
			return;

		// The clip keeps the shifted bitmap from spilling into the other columns, and restore
		// removes it again.
		canvas.save();
		canvas.clipRect(stopListRect);

		// The offset moves the bitmap up. When the list is taller than its area, a second copy
		// follows directly below so the end wraps into the start. For example, with height 300, an
		// area 200 high and an offset of 250, the first copy ends 50 pixels into the area and the
		// second copy starts there.
		float offset = stopListRect.top - scrollOffset;

		canvas.drawBitmap(stopListBitmap, stopListRect.left, offset, paint);

		if (stopListHeight > stopListRect.height())
			canvas.drawBitmap(stopListBitmap, stopListRect.left, offset + stopListHeight, paint);

		canvas.restore();
	}

	private void drawTimeBar(Canvas canvas) {
		paint.setColor(Color.BLACK);
		canvas.drawRect(timeBarRect, paint);
		drawLeftText(canvas, "Time Now:", timeNowLabelRect, smallPaint, Color.WHITE);
		drawLeftText(canvas, timeText, timeRect, mediumPaint, Color.WHITE);
	}

	public void scrollStopList() {
		if (!canScroll())
			return;

		// After each layout the first 20 calls only count down, so the list holds still before it
		// starts moving.
		if (this.scrollPause > 0) {
			this.scrollPause--;
			return;
		}

		this.scrollOffset += 1;

		// Equality is enough here, because the offset rises by exactly 1 from 0 and layoutViews
		// resets it together with stopListHeight.
		if (this.scrollOffset == this.stopListHeight)
			this.scrollOffset = 0;

		// Only the stop list area is invalidated. The validity flags are unchanged, so onDraw
		// redraws only the list before copying the frame.
		invalidate((int) stopListRect.left, (int) stopListRect.top,
			(int) stopListRect.right, (int) stopListRect.bottom);
	}

	@Override
	public void onDraw(Canvas canvas) {

		// A new size can bring a new frameBitmap, so its content must be painted again.
		if (!layoutValid || viewWidth != getWidth() || viewHeight != getHeight()) {
			layoutViews();
			contentValid = false;
		}

		if (!contentValid) {
			drawTimeBar(frameCanvas);
			drawNextTrains(frameCanvas);

			drawStopsColumn(frameCanvas);
			drawDueOutColumn(frameCanvas);
			drawPlatformColumn(frameCanvas);

			contentValid = true;
		} else if (!timeRendered) {
			drawTimeBar(frameCanvas);
			timeRendered = true;
		}

		// The stop list is drawn on every frame, because scrolling changes it without touching any
		// flag.
		drawStopList(frameCanvas);
		canvas.drawBitmap(frameBitmap, 0, 0, paint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public void setStopList(List<String> stopList) {
		// An equal list is ignored so that the bitmap is not rebuilt and the scroll position is
		// not reset. Setting null over null still forces a layout.
		if (this.stopList != null && stopList != null && this.stopList.equals(stopList))
			return;

		this.stopList = stopList;
		layoutValid = false;
		invalidate();
	}

	public void setTime(String text) {
		this.timeText = text;
		this.timeRendered = false;
		invalidate();
	}

	private void layoutViews() {

		// Every size is derived from the smaller view dimension. For a 720x1280 view, small is
		// 720, giving text sizes of 60, 36 and 24 and paddings of 18 and 9.
		viewWidth = getWidth();
		viewHeight = getHeight();

		float small = viewWidth < viewHeight ? viewWidth : viewHeight;
		largeTextSize = small / 12.0f;
		mediumTextSize = small / 20.0f;
		smallTextSize = small / 30.0f;
		padding = small / 40.0f;
		smallPadding = small / 80.0f;

		// The paints are recreated on every layout, which drops any colour and alignment left over
		// from earlier draws.
		paint = new Paint();

		largePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		largePaint.setTextSize(largeTextSize);

		mediumPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		mediumPaint.setTextSize(mediumTextSize);

		smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		smallPaint.setTextSize(smallTextSize);
		smallPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mediumPaint.setTypeface(Typeface.DEFAULT_BOLD);
		largePaint.setTypeface(Typeface.DEFAULT_BOLD);

		// These widths are measured after the bold typeface is set, so they match the drawn text.
		// Each side column is 1.5 times the width of Due Out, and the stops column gets the rest.
		dueOutWidth = smallPaint.measureText("Due Out");
		minsWidth = smallPaint.measureText("mins");

		timeBarHeight = lineHeight(mediumPaint);
		// The bottom bar holds three medium lines: the header and two train rows.
		bottomBarHeight = lineHeight(mediumPaint) * 3 + smallPadding;

		columnWidth = dueOutWidth * 3 / 2;
		contentWidth = viewWidth - columnWidth * 2;
		contentHeight = viewHeight - timeBarHeight - bottomBarHeight;

		// Row 0's baseline sits one padding above the bottom of the column. Row 1 comes after the
		// header line in the bottom bar, and row 2 one medium line below row 1.
		rowTops[0] = contentHeight - padding;
		rowTops[1] = lineHeight(smallPaint) + lineHeight(mediumPaint) + smallPadding;
		rowTops[2] = rowTops[1] + lineHeight(mediumPaint) + smallPadding / 2;

		timeBarRect = new RectF(0, 0, viewWidth, timeBarHeight);
		bottomBarRect = new RectF(0, viewHeight - bottomBarHeight, viewWidth, viewHeight);

		dueOutColumnRect = new RectF(0, timeBarHeight, columnWidth, timeBarHeight + contentHeight);
		platformColumnRect = new RectF(viewWidth - columnWidth, timeBarHeight, viewWidth, timeBarHeight + contentHeight);
		stopsColumnRect = new RectF(columnWidth, timeBarHeight, columnWidth + contentWidth, timeBarHeight + contentHeight);

		float maxTimeWidth;
		// The time field reserves the widest time text plus two spaces. In 12-hour format it also
		// leaves room for the AM/PM suffix.
		if (android.text.format.DateFormat.is24HourFormat(getContext()))
			maxTimeWidth = mediumPaint.measureText("00:00:00  ");
		else
			maxTimeWidth = mediumPaint.measureText("00:00:00 PM  ");

		// The time is placed against the right edge. The label sits directly to its left and is
		// centred vertically against the larger time text.
		float timeLabelPos = viewWidth - maxTimeWidth;

		timeRect = relativeRect(timeBarRect, timeLabelPos, 0, maxTimeWidth, mediumTextSize);
		float timeLabelWidth = smallPadding + smallPaint.measureText("Time Now:");
		timeNowLabelRect = relativeRect(timeBarRect, timeLabelPos - timeLabelWidth,
			(mediumTextSize - smallTextSize) / 2, timeLabelWidth, smallTextSize);

		float rectWidth = contentWidth - padding;

		destinationRects[0] = relativeRect(stopsColumnRect, padding, 0, rectWidth, largeTextSize + padding);
		limitedStopsRects[0] = relativeRect(stopsColumnRect, padding,
			0 + largeTextSize + padding, rectWidth, smallTextSize + padding);

		// The stop list starts below the destination line and the Limited Stops line.
		float stopListTop = 0 + largeTextSize + padding + smallTextSize + padding;
		float stopListAreaHeight = contentHeight - stopListTop - padding;
		// The list is indented by three paddings, and its width of contentWidth minus three
		// paddings makes it end exactly at the right edge of the stops column.
		float stopListLeft = padding + padding * 2;
		stopListRect = relativeRect(stopsColumnRect, stopListLeft, stopListTop,
			rectWidth - padding * 2, stopListAreaHeight);

		platformHeaderRect = relativeRect(platformColumnRect, 0, padding,
			columnWidth, smallTextSize);

		platformRects[0] = relativeRect(platformColumnRect, 0, padding +
			lineHeight(smallPaint) + smallPadding,
			columnWidth, mediumTextSize);

		// Because columnWidth is 1.5 times dueOutWidth, this offset is a quarter of dueOutWidth,
		// which centres the Due Out text in the column.
		float indicatorOffset = (columnWidth - dueOutWidth) / 2;

		// The header sits one medium line and one small line above row 0's baseline.
		dueOutHeaderRect = relativeRect(dueOutColumnRect, indicatorOffset,
			rowTops[0] - lineHeight(mediumPaint) -
				lineHeight(smallPaint),
			dueOutWidth, smallTextSize);

		nextDueOutRect = relativeRect(bottomBarRect, indicatorOffset,
			smallPadding, dueOutWidth, smallTextSize);

		float left = columnWidth;
		nextTrainsRect = relativeRect(bottomBarRect, left, smallPadding,
			contentWidth, lineHeight(smallPaint));
		left += contentWidth;
		nextPlatformRect = relativeRect(bottomBarRect, left, smallPadding,
			columnWidth, smallTextSize);

		// The due units are right-aligned in the due-out column and given the width of "mins".
		left = columnWidth - minsWidth - smallPadding;
		// Adding the negative ascent turns a baseline into the top of the rect. The draw helpers
		// subtract the ascent again, so the text baselines land exactly on rowTops.
		dueUnitsRects[0] = relativeRect(dueOutColumnRect,
			left, rowTops[0] + smallPaint.ascent(),
			minsWidth, lineHeight(smallPaint));

		dueUnitsRects[1] = relativeRect(bottomBarRect,
			left, rowTops[1] + smallPaint.ascent(),
			minsWidth, lineHeight(smallPaint));

		dueUnitsRects[2] = relativeRect(bottomBarRect,
			left, rowTops[2] + smallPaint.ascent(),
			minsWidth, lineHeight(smallPaint));

		// The due value is right-aligned and ends smallPadding before the due units.
		float labelWidth = columnWidth - minsWidth - smallPadding * 2;

		// The value is drawn right-aligned from x 0 to labelWidth. For example, with columnWidth
		// 120, minsWidth 40 and smallPadding 9, the units start at 71 and the value ends at 62.
		dueValueRects[0] = relativeRect(dueOutColumnRect, 0, rowTops[0] + mediumPaint.ascent(),
			labelWidth, lineHeight(mediumPaint));

		dueValueRects[1] = relativeRect(bottomBarRect, 0, rowTops[1] + mediumPaint.ascent(),
			labelWidth, lineHeight(mediumPaint));

		dueValueRects[2] = relativeRect(bottomBarRect, 0, rowTops[2] + mediumPaint.ascent(),
			labelWidth, lineHeight(mediumPaint));

		// For the next trains, the destination starts one padding inside the stops column's range
		// of the bottom bar.
		float top1 = rowTops[1] + mediumPaint.ascent();
		float left1 = columnWidth + padding;

		float width1, width2;
		// The width comes from the text itself so that "Limited Stops" follows it directly. This
		// is why setDestination forces a re-layout rather than only a repaint.
		width1 = hasDestination(1) ? mediumPaint.measureText(rows[1].destination) : 0;
		destinationRects[1] = relativeRect(bottomBarRect, left1,
			top1, width1 , lineHeight(mediumPaint));

		// The platforms of the next trains line up under the platform column.
		platformRects[1] = relativeRect(bottomBarRect, columnWidth + contentWidth,
			top1, columnWidth, mediumTextSize);

		top1 = rowTops[1] + smallPaint.ascent();
		left1 += width1 + padding;

		width1 = (int) smallPaint.measureText("Limited Stops");
		limitedStopsRects[1] = relativeRect(bottomBarRect, left1,
			top1, width1, lineHeight(smallPaint));

		float top2 = rowTops[2] + mediumPaint.ascent();
		float left2 = columnWidth + padding;

		width2 = hasDestination(2) ? mediumPaint.measureText(rows[2].destination) : 0;
		destinationRects[2] = relativeRect(bottomBarRect, left2,
			top2, width2 , lineHeight(mediumPaint));

		platformRects[2] = relativeRect(bottomBarRect, columnWidth + contentWidth,
			top2, columnWidth, mediumTextSize);

		top2 = rowTops[2] + smallPaint.ascent();
		left2 += width2 + padding;

		width2 = (int) smallPaint.measureText("Limited Stops");
		limitedStopsRects[2] = relativeRect(bottomBarRect, left2, top2, width2, lineHeight(smallPaint));

		float bitmapHeight;

		if (stopList != null) {
			// The two extra lines leave a blank gap between the last stop and the repeated first
			// stop. For example, 10 stops with a 40-pixel line give a bitmap 480 pixels high.
			bitmapHeight = lineHeight(mediumPaint) * (stopList.size() + 2);

			float bitmapWidth = stopListRect.width();

			// RGB_565 has no alpha channel, so the background is filled solid before the text is
			// drawn.
			stopListBitmap = Bitmap.createBitmap((int) bitmapWidth,
					(int) bitmapHeight, Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(stopListBitmap);
			paint.setColor(0xFF00008C);
			mediumPaint.setColor(Color.WHITE);

			canvas.drawRect(0, 0, bitmapWidth, bitmapHeight, paint);

			// The first baseline is set at minus the ascent, so the top of the first line sits at
			// y 0.
			float offset = -mediumPaint.ascent();
			for (String stop : stopList) {
				canvas.drawText(stop, 0, offset, mediumPaint);
				offset += lineHeight(mediumPaint);
			}

			stopListHeight = (int) bitmapHeight;
		} else {
			stopListBitmap = null;
			stopListHeight = 0;
		}

		// Scrolling restarts from the top after every layout, including one caused by a resize or
		// a destination change.
		scrollOffset = 0;
		scrollPause = 0;

		if (stopListHeight > stopListRect.height())
			scrollPause = 5 * 4;

		// The existing frame bitmap is reused unless the view size has changed.
		if (frameBitmap == null || frameBitmap.getWidth() != viewWidth || frameBitmap.getHeight() != viewHeight) {
			frameBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.RGB_565);
			frameCanvas = new Canvas(frameBitmap);
		}

		layoutValid = true;
	}

	private boolean canScroll() {
		// Returns false before the first layout, while stopListRect is still null.
		return stopListRect != null && stopListRect.height() < stopListHeight;
	}

	private void drawNextTrains(Canvas canvas) {

		paint.setColor(0xFF000000);
		canvas.drawRect(bottomBarRect, paint);
		drawLeftText(canvas, "Due Out", nextDueOutRect, smallPaint, Color.WHITE);
		drawCenteredText(canvas, "Next Trains", nextTrainsRect, smallPaint, Color.WHITE);

		// The bottom-bar Platform header appears if either of the next trains has a platform.
		if (hasPlatform(1) || hasPlatform(2))
			drawCenteredText(canvas, "Platform", nextPlatformRect, smallPaint, Color.WHITE);

		for (int i = 1; i < 3; i++) {
			// A next train's platform is drawn only when that train also has a due value. Its
			// destination is drawn independently.
			if (hasDueValue(i)) {
				drawRightText(canvas, rows[i].dueValue, dueValueRects[i], mediumPaint, Color.YELLOW);
				drawLeftText(canvas, rows[i].dueUnits, dueUnitsRects[i], smallPaint, Color.WHITE);
				if (hasPlatform(i))
					drawCenteredText(canvas, rows[i].platform, platformRects[i], mediumPaint, Color.YELLOW);
			}
			if (hasDestination(i)) {
				drawLeftText(canvas, rows[i].destination, destinationRects[i], mediumPaint, Color.YELLOW);
				drawLeftText(canvas, "Limited Stops", limitedStopsRects[i], smallPaint, Color.WHITE);
			}

		}
	}

	/**
	 * Null and empty strings are both treated as absent, and the same holds for the destination
	 * and platform checks.
	 */
	private boolean hasDueValue(int i) {
		return rows[i].dueValue != null && rows[i].dueValue.length() > 0;
	}

	private static void drawRightText(Canvas canvas, String text, RectF bounds, Paint paint, int color)
	{
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.RIGHT);
		// The baseline is set to bounds.top minus the ascent, so the glyph tops sit at bounds.top.
		// The right edge serves as the anchor.
		canvas.drawText(text, bounds.right, bounds.top - paint.ascent(), paint);
	}

	public void setPlatform(int index, String platform) {
		// Unchanged values skip the redraw. A platform change needs only a content redraw, because
		// no rect depends on the platform text.
		if (!TripUtils.equalsSafe(rows[index].platform, platform)) {
			rows[index].platform = platform;
			contentValid = false;
			invalidate();
		}
	}

	private boolean hasDestination(int i) {
		return rows[i].destination != null && rows[i].destination.length() > 0;
	}

	private static void drawCenteredText(Canvas canvas, String text, RectF bounds, Paint paint, int color) {
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is anchored at the horizontal centre of the bounds.
		canvas.drawText(text, bounds.left + (bounds.right - bounds.left) / 2,
			bounds.top - paint.ascent(), paint);
	}

	private static float lineHeight(Paint paint) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// The ascent is negative, so this gives the full height of a line.
		return fontMetrics.descent - fontMetrics.ascent;
	}

	/**
	 * The offsets are measured from the parent's top-left corner and returned in view coordinates.
	 */
	private static RectF relativeRect(RectF parentRect, float left, float top, float width, float height) {
		return new RectF(parentRect.left + left, parentRect.top + top,
			parentRect.left + left + width, parentRect.top + top + height);
	}

	/**
	 * A layout change, not just a repaint, because the destination text width positions "Limited
	 * Stops" in rows 1 and 2.
	 */
	public void setDestination(int index, String destination) {
		if (!TripUtils.equalsSafe(destination, rows[index].destination)) {
			rows[index].destination = destination;
			layoutValid = false;
			invalidate();
		}
	}

	public void setDue(int index, String value, String units) {
		// A change to either the value or the units triggers a content redraw.
		if (!TripUtils.equalsSafe(rows[index].dueValue, value) ||
				!TripUtils.equalsSafe(rows[index].dueUnits, units)) {

			rows[index].dueValue = value;
			rows[index].dueUnits = units;
			contentValid = false;
			invalidate();
		}
	}

	private boolean hasPlatform(int i) {
		return rows[i].platform != null && rows[i].platform.length() > 0;
	}

	private static void drawLeftText(Canvas canvas, String text, RectF bounds, Paint paint, int color)
	{
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, bounds.left, bounds.top - paint.ascent(), paint);
	}
}
