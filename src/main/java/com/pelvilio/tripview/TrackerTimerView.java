/*
 * Draws a thin black circle outline and a black pie slice that fills it clockwise from twelve
 * o'clock in proportion to progress. setProgress stores the value and redraws, and onDraw rebuilds
 * the slice path each time.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular timer for tracking interval.
 */
public class TrackerTimerView extends View {
    public TrackerTimerView(Context context) {
        super(context);
        init();
    }

    public TrackerTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrackerTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public double getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both centre coordinates and the radius come from half the width, so the outline is
        // centred only in a square view. The radius is reduced by 1 to keep the stroke inside the
        // bounds.
        float radius = getWidth() / 2;
        // Draw outline of the circle.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, radius - 1f, paint);

        RectF rect = new RectF(4f, 4f, getWidth() - 4f, getHeight() - 4f);

        // Draw the pie slice.
        Path path = new Path();
        path.moveTo(getWidth() / 2, getHeight() / 2);
        path.lineTo(getWidth() / 2, 4f);
        // The sweep starts at 270 degrees, the top, and covers progress times 360 degrees, so 0.25
        // fills a quarter.
        path.addArc(rect, 270f, (float) (progress * 360));
        path.lineTo(getWidth() / 2, getHeight() / 2);
        path.close();
        // The colour stays black from the outline; only the style changes to fill.
        paint.setStyle(Paint.Style.FILL);

        canvas.drawPath(path, paint);
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    private Paint paint;

    private double progress;
}
