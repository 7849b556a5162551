/*
 * A button that draws two left-aligned lines of text, each ellipsized to fit, stacked and centred
 * vertically. When drawReverse is set, it also draws a swap icon at three quarters of its
 * intrinsic size against the right edge. The text setters and setDrawReverse store the value, then
 * redraw and request layout, because both drawing and the measured width depend on the texts and
 * the icon. setTextSizes builds both paints and caches their line heights, which onDraw uses for
 * centring.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvilio.tripview.lite.R;

public class TitleView extends Button {
    public TitleView(Context context) {
        super(context);
        init(context);
    }

    public TitleView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    /**
     * density must be set before setTextSizes, which scales sizes by it. textColor must also come
     * first, since both paints take that colour. spaceWidth is measured with topPaint, so
     * setTextSizes must already have run.
     */
    private void init(Context context) {
        this.density = context.getResources().getDisplayMetrics().scaledDensity;

        textColor = 0xffffffff;
        setTextSizes(16, 16);

        Resources res = getContext().getResources();
        this.swapDrawable = res.getDrawable(R.drawable.swap);
        swapBounds = new Rect();

        spaceWidth = (int) topPaint.measureText(" ");

        topText = "";
        bottomText = "";
    }

    /**
     * Three quarters of the intrinsic size, so a 32-pixel icon is drawn 24 pixels high.
     */
    private int getSwapHeight() {
        return swapDrawable.getIntrinsicHeight() * 3 / 4;
    }

    private int getSwapWidth() {
        return swapDrawable.getIntrinsicWidth() * 3 / 4;
    }

    public boolean getDrawReverse() {
        return drawReverse;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // When the icon is shown, its width plus one space is taken from the text area, so
        // ellipsized text stops before the icon.
        int textAreaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (drawReverse) {
            textAreaWidth -= spaceWidth + getSwapWidth();
        }

        String topText = TextUtils.ellipsize(this.topText, topPaint, textAreaWidth, TextUtils.TruncateAt.END).toString();
        String bottomText = TextUtils.ellipsize(this.bottomText, bottomPaint, textAreaWidth, TextUtils.TruncateAt.END).toString();

        int x = getPaddingLeft();
        // (height minus both line heights) / 2 is the top of the two-line block, and subtracting
        // the negative ascent moves down to the first baseline. For example, height 100, both line
        // heights 20 and ascent -16 give a block top of 30 and a baseline of 46.
        int y = (int) ((getHeight() - (topTextHeight + bottomTextHeight)) / 2 - topPaint.ascent());
        canvas.drawText(topText, x, y, topPaint);
        // The next baseline is the top line's descent plus the bottom line's ascent below the
        // first; with descent 4 and bottom ascent -16, 46 becomes 66.
        y = (int) (y + (topPaint.descent() - bottomPaint.ascent()));
        canvas.drawText(bottomText, x, y, bottomPaint);

        if (drawReverse) {
            // The icon sits inside the right padding and is centred vertically.
            x = getWidth() - getSwapWidth() - getPaddingRight();
            y = (getHeight() - getSwapHeight()) / 2;
            swapBounds.left = x;
            swapBounds.top = y;
            swapBounds.right = x + getSwapWidth();
            swapBounds.bottom = y + getSwapHeight();
            swapDrawable.setBounds(swapBounds);
            swapDrawable.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred width is the wider of the two untruncated lines plus padding, plus a space and
        // the icon when shown.
        int topWidth = (int) topPaint.measureText(topText);
        int bottomWidth = (int) bottomPaint.measureText(bottomText);
        int textWidth = Math.max(topWidth, bottomWidth);
        int preferredWidth = getPaddingLeft() + textWidth + getPaddingRight();
        if (drawReverse) {
            preferredWidth += spaceWidth + getSwapWidth();
        }

        int widthSize;
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                // Must be as big as the space available.
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                // Can't be bigger than the space available.
                // Can be as big as necessary up to the space available.
                widthSize = Math.min(preferredWidth, MeasureSpec.getSize(widthMeasureSpec));
                break;
            default:
            case MeasureSpec.UNSPECIFIED:
                widthSize = preferredWidth;
                break;
        }

        // Height is taken from the spec size whatever its mode, so the view never asks for a
        // height of its own.
        setMeasuredDimension(widthSize, MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setBottomText(String text) {
        this.bottomText = text;
        invalidate();
        requestLayout();
    }

    public void setDrawReverse(boolean drawReverse) {
        this.drawReverse = drawReverse;
        // Ties the enabled state to the icon: the button is enabled when the swap icon is shown
        // and disabled when it is hidden.
        setEnabled(this.drawReverse);
        invalidate();
        requestLayout();
    }

    public void setTopText(String text) {
        this.topText = text;
        invalidate();
        requestLayout();
    }

    /**
     * Sizes are multiplied by density, so 16 becomes 32 pixels at a density of 2. The line heights
     * cached here are ascent plus descent, which onDraw uses to centre the block.
     */
    public void setTextSizes(int top, int bottom) {
        topPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        topPaint.setTextSize(top * density);
        topPaint.setColor(textColor);
        topTextHeight = (int) (-topPaint.ascent() + topPaint.descent());

        bottomPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        bottomPaint.setTextSize(bottom * density);
        bottomPaint.setColor(textColor);
        bottomTextHeight = (int) (-bottomPaint.ascent() + bottomPaint.descent());
    }

    /**
     * Used to scale text.
     */
    private float density;

    private int textColor;

    private TextPaint topPaint;
    private TextPaint bottomPaint;

    private int topTextHeight;
    private int bottomTextHeight;

    private int spaceWidth;

    private String topText;
    private String bottomText;

    private boolean drawReverse;

    private Drawable swapDrawable;
    private Rect swapBounds;
}
