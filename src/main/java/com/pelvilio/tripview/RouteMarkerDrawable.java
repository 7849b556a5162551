/*
 * Draws a vertical colored bar, centred horizontally over the full height, with an optional white
 * circle outlined in black at the middle. Sizes given to the setters are multiplied by the
 * display's scaledDensity at draw time.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class RouteMarkerDrawable extends Drawable {
    private Context context;
    /**
     * A color of 0 leaves that half of the bar undrawn; a circleSize of 0 skips the circle.
     */
    private int topColor, bottomColor, circleSize;
    private int barWidth, strokeWidth;
    public RouteMarkerDrawable(Context context) {
        super();
        this.context=context;
    }
    @Override
    public void draw(Canvas canvas) {
        int height=getBounds().height();
        int width=getBounds().width();
        float scale = context.getResources().getDisplayMetrics().scaledDensity;

        Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        // For example, width 60, barWidth 4 and scale 2 give left = (60 - 8) / 2 = 26 and a bar
        // from 26 to 34.
        int left=(int)((width-barWidth*scale)/2);
        Rect bar=new Rect(left, 0, (int)(barWidth*scale)+left, height);
        // Equal nonzero colors give one full-height rectangle; otherwise each nonzero color fills
        // its own half.
        if(topColor!=0 && bottomColor!=0 && topColor==bottomColor) {
            paint.setColor(topColor);
            canvas.drawRect(bar, paint);
        } else {
            if (topColor != 0) {
                bar.top = 0;
                bar.bottom = height / 2;
                paint.setColor(topColor);
                canvas.drawRect(bar, paint);
            }

            if (bottomColor != 0) {
                bar.top = height / 2;
                bar.bottom = height;
                paint.setColor(bottomColor);
                canvas.drawRect(bar, paint);
            }
        }

        if(circleSize!=0) {
            // The stroke is centred on the circle's edge, and the white fill drawn afterwards
            // covers its inner half, so only the outer half of the black ring stays visible.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(strokeWidth * scale);
            canvas.drawCircle(width / 2, height / 2, circleSize * scale / 2, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(width / 2, height / 2, circleSize * scale / 2, paint);
        }
    }

    public void setTopColor(int color) {
        this.topColor=color;
    }

    public void setBottomColor(int color) { this.bottomColor=color; }

    public void setCircleSize(int circleSize) {
        this.circleSize=circleSize;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth=barWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth=strokeWidth;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // Only a bar and a circle are painted, so the rest shows through.
        return PixelFormat.TRANSLUCENT;
    }

}
