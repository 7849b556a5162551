/*
 * Custom-drawn list row for a trip: a coloured ETA block on the left, then source and destination
 * names and times, a status square, alert and accessibility markers, occupancy icons and two
 * descriptions. The setters other than setPressed only store values and do not invalidate. All
 * positions are recomputed from the current size and fields at the start of every onDraw.
 * onMeasure derives the height from the two text sizes and the padding. A touch near the alert
 * icon, using the bounds set during the last draw, is reported to the AlertListener with the row's
 * id.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.pelvilio.tripview.lite.R;

public class TripRowView extends View {
    public static interface AlertListener {
        public void onAlert(int id);
    }

    /**
     * Loaded on the first draw with alerts enabled. Its bounds from that draw are also the touch
     * target in onTouchEvent, so taps are ignored while it is still null.
     */
    private Drawable alertIcon;

    private AlertListener alertListener;

    private boolean accessible;

    /**
     * Width of the coloured left block. layoutText derives it from fixed sample text, not from the
     * ETA actually shown.
     */
    private int etaBlockWidth;

    private Paint paint;

    private TextPaint smallPaint;
    private TextPaint largePaint;

    /**
     * Always stored with full alpha; textColour is set alongside it in setColour.
     */
    private int colour;
    private int textColour;

    private String etaValue;
    private String etaUnits;
    /**
     * Marks the ETA as past. The block colour is halved, and an extra "ago" line is drawn under
     * the units.
     */
    private boolean negativeEta;

    private String srcName;
    private String srcTime;
    private String dstName;
    private String dstTime;
    /**
     * A value of 0 means no status square is drawn.
     */
    private int statusColour;
    private boolean slowService;

    private String leftDesc;
    private String rightDesc;
    private boolean alarmEnabled;
    private boolean alertEnabled;

    private Drawable alarmIcon;

    /**
     * A negative value, such as the constructor's -1, hides the occupancy icons; 0 or more shows
     * three icons.
     */
    private int occupancy;
    private Drawable occupancyIconEmpty;
    private Drawable occupancyIconFull;

    /**
     * Set and returned by the setId and getId overrides, and passed to onAlert.
     */
    private int rowId;

    /**
     * Text anchor positions set by layoutText; the Y values are baselines.
     */
    private int etaValueX, etaValueY;
    private int etaUnitsX, etaUnitsY;
    private int etaAgoX, etaAgoY;
    private int srcNameX, srcNameY;
    private int srcTimeX, srcTimeY;
    private int dstNameX, dstNameY;
    private int dstTimeX, dstTimeY;

    /**
     * Baseline of the bottom line, placed innerPadding plus the text descent above the bottom
     * edge.
     */
    private int bottomY;
    private int padding;
    private int innerPadding;  // Top/bottom padding
    private int iconPadding;   // Top/left padding of the alarm icon
    private int occupancySpacing; // Between occupancy icons and description text

    public TripRowView(Context context) {
        super(context);

        // Text sizes and paddings are multiplied by scaledDensity, so they follow the font scale
        // as well as the screen density. At 2.0, for example, the small text is 26 px, the large
        // text 40 px and the padding 16 px.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;

        paint = new Paint();
        smallPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        smallPaint.setTextSize(13.0f * fontScale);
        largePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        largePaint.setTextSize(20.0f * fontScale);

        padding = (int)(8.0f * fontScale);
        innerPadding = padding;
        iconPadding = (int)(4.0f * fontScale);
        occupancySpacing = (int)(2.0f * fontScale);

        occupancy = -1;
    }

    /**
     * The ETA block is sized for the large text "88", plus a small-text space, "mins" and the
     * padding, so its width does not change with the ETA shown. etaValueY centres one large line
     * vertically. For example, a height of 100, a text size of 40 and an ascent of -37 give a
     * baseline of 30 + 37 = 67.
     */
    void layoutText() {
        etaValueX = (int)(padding + largePaint.measureText("88"));
        etaValueY = (int)((getHeight() - largePaint.getTextSize()) / 2 - largePaint.ascent());

        etaUnitsX = (int)(etaValueX + smallPaint.measureText(" "));
        etaUnitsY = etaValueY;
        etaBlockWidth = (int)(etaUnitsX + smallPaint.measureText("mins") + padding);
        
        // Units with a negative ETA are stacked over "ago", and the two small lines are centred as
        // one block.
        if (!TripUtils.isEmpty(etaUnits) && negativeEta) {
            int height = (int)(2 * smallPaint.getTextSize());
            etaUnitsY = (int)((getHeight() - height) / 2 - smallPaint.ascent());
            etaAgoY = (int)(etaUnitsY + smallPaint.getTextSize());
            etaAgoX = etaUnitsX;
        }

        // With no units and a non-negative ETA, the value's x moves to the centre of the block.
        if (TripUtils.isEmpty(etaUnits) && !negativeEta) {
            etaValueX = etaBlockWidth / 2;
        }

        srcNameX = etaBlockWidth + padding;
        srcNameY = (int)(innerPadding - smallPaint.ascent());

        srcTimeX = srcNameX;
        srcTimeY = etaValueY;

        dstNameX = getWidth() - padding;
        dstNameY = srcNameY;

        dstTimeX = getWidth() - padding;
        dstTimeY = srcTimeY;

        bottomY = (int)(getHeight() - innerPadding - smallPaint.descent());
    }

    public AlertListener getAlertListener() {
        return alertListener;
    }

    @Override
    public int getId() {
        return rowId;
    }

    /**
     * Layout is recomputed first because positions depend on the current size and ETA fields. A
     * pressed row gets a single full-width selection fill. Otherwise the ETA block, the background
     * and a 1 px divider starting padding past the block are drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        layoutText();

        if (!isPressed()) {
            paint.setColor((negativeEta) ? TripUtils.halveColor(colour) : colour);
            canvas.drawRect(0, 0, etaBlockWidth, getHeight(), paint);
            paint.setColor(getResources().getColor(R.color.list_item_background));
            canvas.drawRect(etaBlockWidth, 0, getWidth(), getHeight(), paint);
            paint.setColor(getResources().getColor(R.color.list_divider));
            canvas.drawRect(etaBlockWidth+padding, getHeight()-1, getWidth(), getHeight(), paint);
        } else {
            paint.setColor(getResources().getColor(R.color.list_item_selected));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

		// The ETA text uses the contrast colour chosen for the block; the paints are recoloured
		// afterwards for the rest of the row.
		smallPaint.setColor(textColour);
		largePaint.setColor(textColour);

        if (!TripUtils.isEmpty(etaValue)) {
            if (TripUtils.isEmpty(etaUnits)) {
                largePaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(etaValue, etaValueX, etaValueY, largePaint);
            } else {
                // With units, the value's right edge sits at etaValueX and the units start one
                // space-width later.
                largePaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(etaValue, etaValueX, etaValueY, largePaint);

                smallPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(etaUnits, etaUnitsX, etaUnitsY, smallPaint);

                if (negativeEta)
                    canvas.drawText("ago", etaAgoX, etaAgoY, smallPaint);
            }
        }

        if (alarmEnabled) {
            // The alarm icon is loaded once and pinned iconPadding in from the top-left corner.
            if (alarmIcon == null) {
                alarmIcon = getContext().getResources().getDrawable(R.drawable.alarm);
                alarmIcon.setBounds(iconPadding, iconPadding, iconPadding + alarmIcon.getIntrinsicWidth(), iconPadding + alarmIcon.getIntrinsicHeight());
            }

            alarmIcon.draw(canvas);
        }

        // nextX first holds the width of the source name, which decides whether the destination
        // name fits.
        float nextX = 0;
        float textWidth;
        float rightDescWidth = 0;

        smallPaint.setColor(0xff808080);
        largePaint.setColor(0xff000000);

        if (!TripUtils.isEmpty(srcName)) {
            smallPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(srcName, srcNameX, srcNameY, smallPaint);
            nextX = smallPaint.measureText(srcName);
        }

        if (!TripUtils.isEmpty(srcTime)) {
            largePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(srcTime, srcTimeX, srcTimeY, largePaint);
        }

        if (!TripUtils.isEmpty(dstName)) {
            smallPaint.setTextAlign(Paint.Align.RIGHT);
            textWidth = smallPaint.measureText(dstName);
            // The destination name is skipped, not truncated, when it would come within padding of
            // the source name. For example, srcNameX 100 plus a name 100 wide, padding 16 and a
            // destination 120 wide need dstNameX above 336.
            if (srcNameX + nextX + padding + textWidth < dstNameX)
                canvas.drawText(dstName, dstNameX, dstNameY, smallPaint);
        }

        if (!TripUtils.isEmpty(dstTime)) {
            if (slowService)
                largePaint.setColor(0xffaaaaaa);

            largePaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(dstTime, dstTimeX, dstTimeY, largePaint);
        }

        // From here on, nextX is the x where the bottom line's left content starts.
        nextX = srcNameX;

        // The square's side is the small text's ascent height less 2, with its bottom at bottomY +
        // 1. The left text then starts 1.5 sides past srcNameX; for example, an ascent of -12
        // gives a side of 10 and a shift of 15.
        if (statusColour != 0) {
            int size = (int)(-smallPaint.ascent() - 2);
            paint.setColor(0xff000000 | statusColour);
            canvas.drawRect(srcNameX, bottomY - size + 1, srcNameX + size, bottomY + 1, paint);
            nextX = (int)(nextX + 1.5 * size);
        }

        // rightWidth collects the space taken from the right edge by the alert icon and the
        // wheelchair symbol, each followed by a gap of half the padding.
        int rightWidth = 0;

        if (alertEnabled) {
            // The icon is loaded once; its bounds follow each layout: right edge at dstNameX,
            // vertically centred halfway up the bottom text. rightWidth is always 0 at this point.
            if (alertIcon == null)
                alertIcon = getContext().getResources().getDrawable(R.drawable.alert_triangle);

            int x = dstNameX - rightWidth - alertIcon.getIntrinsicWidth();
            int y = bottomY + (int)smallPaint.ascent() / 2 - alertIcon.getIntrinsicHeight() / 2;

            alertIcon.setBounds(x, y, x + alertIcon.getIntrinsicWidth(), y + alertIcon.getIntrinsicHeight());

            alertIcon.draw(canvas);
            rightWidth += (alertIcon.getIntrinsicWidth() + padding / 2);
        }

        if (accessible) {
            // Wheelchair logo
            smallPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("\u267f", dstNameX - rightWidth, bottomY, smallPaint);
            rightWidth += (smallPaint.measureText("\u267f") + padding / 2);
        }

        if (!TripUtils.isEmpty(rightDesc)) {
            smallPaint.setTextAlign(Paint.Align.RIGHT);
            // Capped at a quarter of the row width, with an ellipsis, and right-aligned to the
            // left of the icons.
            CharSequence ellipsizedRightDesc = TextUtils.ellipsize(rightDesc, smallPaint, getWidth() / 4, TextUtils.TruncateAt.END);
            canvas.drawText(ellipsizedRightDesc.toString(), dstNameX - rightWidth, bottomY, smallPaint);

            rightDescWidth = smallPaint.measureText(ellipsizedRightDesc.toString());
        }

        // Space left for the left description between nextX and the right-side items, less
        // padding. The occupancy icons and a 2 dp gap are then taken from it.
        int leftWidth = (int)(getWidth() - nextX - padding - rightDescWidth - rightWidth);

        // The three icons are scaled to the text ascent height less 2 dp, keeping their aspect
        // ratio, and spaced 1 dp apart at the right end of the left space. The left description
        // therefore ends before them. For example, a 24x24 drawable at size 20 gives a width of
        // 20.
        if (occupancy >= 0) {
            if (occupancyIconEmpty == null) {
                occupancyIconEmpty = TripUtils.tintDrawable(getContext(), R.drawable.person, 0xd0d0d0);
                occupancyIconFull = TripUtils.tintDrawable(getContext(), R.drawable.person, 0x404040);
            }

            leftWidth -= occupancySpacing;

            int pad = (int)DisplayScale.dp(1);
            int size = (int)(-smallPaint.ascent() - DisplayScale.dp(2));
            int width = occupancyIconEmpty.getIntrinsicWidth() * size / occupancyIconEmpty.getIntrinsicHeight();

            leftWidth -= (pad + width) * 3;

            int left = (int)(nextX + leftWidth);
            int top = bottomY - size;

            for (int i = 0; i < 3; i++) {
                // Icon i uses occupancyIconEmpty when occupancy <= i. So 0 gives three of that
                // drawable and 3 or more gives three occupancyIconFull.
                Drawable icon = (occupancy <= i) ? occupancyIconEmpty : occupancyIconFull;
                icon.setBounds(left, top, left + width, top + size);
                icon.draw(canvas);

                left = (int)(left + pad + width);
            }
        }

        leftWidth -= DisplayScale.dp(2);

        if (!TripUtils.isEmpty(leftDesc)) {
            smallPaint.setTextAlign(Paint.Align.LEFT);
            // The description is cut with an ellipsis to fit leftWidth and starts at nextX, after
            // any status square.
            CharSequence ellipsizedLeftDesc = TextUtils.ellipsize(leftDesc, smallPaint, leftWidth, TextUtils.TruncateAt.END);
            canvas.drawText(ellipsizedLeftDesc.toString(), (int)(nextX), bottomY, smallPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired height fits two small lines, one large line and four innerPaddings; at scale
        // 1 that is 26 + 20 + 32 = 78 px. Width takes the given size for EXACTLY or AT_MOST and
        // falls back to 100 when unspecified. Height honours EXACTLY, is capped by the desired
        // height under AT_MOST, and uses the desired height when unspecified.
        int desiredHeight = (int)(2 * smallPaint.getTextSize() + largePaint.getTextSize() + 4 * innerPadding);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize;

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        else
            widthSize = 100;

        if (heightMode == MeasureSpec.EXACTLY)
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        else if (heightMode == MeasureSpec.AT_MOST)
            heightSize = Math.min(MeasureSpec.getSize(heightMeasureSpec), desiredHeight);
        else
            heightSize = desiredHeight;

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is tested. The hit area is the icon's last drawn bounds grown by half
        // its size on each side, so a 24 px icon gives a 48 px square. A hit is consumed;
        // everything else goes to the default handling.
        final int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;

        if (alertListener != null && alertEnabled && alertIcon != null) {
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                final float x = ev.getX();
                final float y = ev.getY();

                Rect bounds = new Rect(alertIcon.getBounds());
                bounds.inset(-bounds.width() / 2, -bounds.height() / 2);

                if (bounds.contains((int)x, (int)y)) {
                    alertListener.onAlert(rowId);
                    return true;
                }
            }
        }

        return super.onTouchEvent(ev);
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    public void setAlarm(boolean alarm) {
        alarmEnabled = alarm;
    }

    public void setAlert(boolean alert) {
        alertEnabled = alert;
    }

    public void setAlertListener(AlertListener alertListener) {
        this.alertListener = alertListener;
    }

    /**
     * The alpha is forced to opaque, so 0x336699 is stored as 0xff336699. textColour comes from
     * TripUtils.contrastTextColor, given the value as passed in.
     */
    public void setColour(int colour) {
        this.colour = 0xff000000 | colour;
        this.textColour = TripUtils.contrastTextColor(colour);
    }

    public void setDstName(String name) {
        dstName = name;
    }

    public void setDstTime(String time) {
        dstTime = time;
    }

    public void setEtaUnits(String units) {
        etaUnits = units;
    }

    public void setEtaValue(String value) {
        etaValue = value;
    }

    /**
     * Keeps the id in rowId without calling the View implementation, so the view-level id used by
     * lookups stays unchanged.
     */
    @Override
    public void setId(int id) {
        rowId = id;
    }

    public void setLeftDesc(String desc) {
        leftDesc = desc;
    }

    public void setNegativeETA(boolean val) {
        negativeEta = val;
    }

    public void setOccupancy(int occupancy) {
        this.occupancy = occupancy;
    }

    /**
     * Redraws because onDraw chooses between the selection fill and the normal background based on
     * isPressed.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    public void setRightDesc(String desc) {
        rightDesc = desc;
    }

    public void setSlowService(boolean slowService) {
        this.slowService = slowService;
    }

    public void setSrcName(String name) {
        srcName = name;
    }

    public void setSrcTime(String time) {
        srcTime = time;
    }

    public void setStatusColour(int colour) {
        statusColour = colour;
    }
}
