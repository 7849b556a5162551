/*
 * A TextView that shrinks its text so the whole string fits on one line in the width the parent
 * offers, never above the size it was created with. onMeasure calls fitTextToWidth, which sets the
 * size by a binary search over measured widths, and then reports the text's own width and font
 * height at that size. onTextChanged requests layout so that new text is fitted again.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class FontFitTextView extends TextView {
    private float maxTextSize;
    private Paint measurePaint;

    public FontFitTextView( Context context ) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        measurePaint = new Paint();
        measurePaint.set(this.getPaint());
        // The size at construction becomes the upper bound for every later fit.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        fitTextToWidth(getText().toString(), parentWidth);

        // Calculate the actual size of the text
        measurePaint.setTextSize(getTextSize());
        // The reported width is the text's width, not the parent's, so the view wraps its text.
        int width = (int) measurePaint.measureText(getText().toString());

        Paint.FontMetrics fm = measurePaint.getFontMetrics();
        // Height spans the font's full top to bottom extent, not the glyphs of this string.
        int height = (int) (fm.bottom - fm.top);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onTextChanged( final CharSequence text, final int start, final int before,
                                  final int after ) {
        // Let the view resize itself again, since our measure has probably changed
        requestLayout();
    }

    public FontFitTextView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        initPaint();
    }

    private void fitTextToWidth( String string, int availableWidth ) {
        if( availableWidth <= 0 || string.isEmpty() ) {
            return;
        }

        availableWidth -= getPaddingLeft() + getPaddingRight();
        // The search below starts at 2 px, so a width this small leaves the current size
        // unchanged.
        if( availableWidth <= 2 ) {
            return;
        }
        measurePaint.set(this.getPaint());

        // See if we can use max size
        float highTextSize = maxTextSize;
        measurePaint.setTextSize(highTextSize);

        float textWidth = measurePaint.measureText(string);
        if( textWidth <= availableWidth ) {
            // Text fits at max size so just use that
            setTextSize(TypedValue.COMPLEX_UNIT_PX, highTextSize);
            return;
        }

        // Binary search for best fit
        float probeTextSize;
        float lowTextSize;

        lowTextSize = 2;
        // Each pass halves the gap until it is at most 0.5 px. Example: high 40 and low 2 start
        // with a gap of 38, which needs 7 halvings. low only ever moves to a probe that measured
        // narrower than the width.
        while( (highTextSize - lowTextSize) > 0.5f ) {
            probeTextSize = (highTextSize + lowTextSize) / 2;
            measurePaint.setTextSize(probeTextSize);
            textWidth = measurePaint.measureText(string);
            if( textWidth >= availableWidth ) {
                highTextSize = probeTextSize; // reduce max
            } else {
                lowTextSize = probeTextSize; // increase min
            }
        }

        // low is the largest probed size that fitted, or 2 px if none did.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lowTextSize);
    }
}
