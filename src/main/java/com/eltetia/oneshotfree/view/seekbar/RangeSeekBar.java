/*
 * Custom two-thumb range slider. Values map linearly onto the track between the thumb centres
 * through valueToX and xToValue, which both depend on max, the width, the padding and thumbRadius.
 * A touch down picks a thumb into activeThumb, each move turns the x into a value that
 * moveActiveThumb clamps, stores and reports, and up or cancel ends the drag. onDraw reads
 * progressMin and progressMax on every pass. The setters change the fields directly, so only
 * dragging enforces the 0..max range and the gap.
 */
package com.eltetia.oneshotfree.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar over the values 0 to max with two thumbs, a low one (index 0) and a high one
 * (index 1). The thumbs stay at least gap apart. Each thumb has its value's label drawn above it.
 */
public class RangeSeekBar extends View {

    private static final int COLOR_TRACK = 0xffbdbdbd;
    private static final int COLOR_RANGE = 0xffff4081;
    private static final int COLOR_LABEL = 0xff9e9e9e;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private final float labelSpacing;
    private final int defaultHeight;

    /**
     * The defaults give a 0 to 100 range with both thumbs at its ends and no gap.
     */
    int max = 100;
    int progressMin;
    int progressMax = 100;
    int gap;
    /**
     * listener and transformer may be null: the bar then skips the callbacks and shows plain
     * numbers.
     */
    RangeChangeListener listener;
    NumericTransformer transformer;

    /**
     * Thumb being dragged: 0 for the low one, 1 for the high one.
     */
    int activeThumb;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        thumbRadius = 12 * density;
        trackHeight = 4 * density;
        labelSpacing = 4 * density;
        defaultHeight = Math.round(56 * density);
        trackPaint.setColor(COLOR_TRACK);
        rangePaint.setColor(COLOR_RANGE);
        labelPaint.setColor(COLOR_LABEL);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics));
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Sets the low thumb's value.
     */
    public void setProgressMin(int progressMin) {
        // Stored as given, without clamping and without a listener call, as is setProgressMax.
        this.progressMin = progressMin;
        invalidate();
    }

    /**
     * Sets the high thumb's value.
     */
    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
        invalidate();
    }

    /**
     * Sets the smallest distance, in values, that dragging keeps between the thumbs.
     */
    public void setGap(int gap) {
        // No redraw here, since the gap only limits later drags.
        this.gap = gap;
    }

    public void setOnProgressChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        invalidate();
    }

    /**
     * Width of the track between the centres of a thumb at 0 and a thumb at max.
     */
    private float getTrackWidth() {
        // Subtracting a thumb diameter keeps both thumbs inside the padding at 0 and at max: a
        // width of 248 px with no padding and 24 px thumb radius leaves a 200 px track.
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    /**
     * X coordinate of a thumb's centre at the given value.
     */
    private float valueToX(int value) {
        // A max of 0 puts every value at the left end instead of dividing by zero.
        float fraction = max > 0 ? (float) value / max : 0;
        return getPaddingLeft() + thumbRadius + fraction * getTrackWidth();
    }

    /**
     * Nearest whole value to the given x coordinate, not yet clamped.
     */
    private int xToValue(float x) {
        // With that 200 px track, max 100 and no padding, x 124 gives (124 - 24) / 200 * 100 = 50;
        // touches past the ends give values below 0 or above max.
        return Math.round((x - getPaddingLeft() - thumbRadius) / getTrackWidth() * max);
    }

    private String getLabel(int value) {
        if (transformer == null) {
            return String.valueOf(value);
        }
        return transformer.useStringTransform()
                ? transformer.transformToString(value)
                : String.valueOf(transformer.transform(value));
    }

    /**
     * Wraps a label line above the thumbs, with at least 56dp plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float content = metrics.descent - metrics.ascent + labelSpacing + 2 * thumbRadius;
        // The content height is one text line, the label spacing and a thumb diameter; 56dp is the
        // floor, so large text makes the bar taller but never shorter.
        int height = Math.max(defaultHeight, (int) Math.ceil(content))
                + getPaddingTop() + getPaddingBottom();
        // The width takes the size the parent offers, because the bar has no natural width of its
        // own.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Thumb centres sit one radius above the bottom padding, so the thumbs touch the bottom of
        // the content area.
        float centerY = getHeight() - getPaddingBottom() - thumbRadius;
        float startX = valueToX(0);
        float endX = valueToX(max);
        float minX = valueToX(progressMin);
        float maxX = valueToX(progressMax);
        float halfTrack = trackHeight / 2;

        canvas.drawRect(startX, centerY - halfTrack, endX, centerY + halfTrack, trackPaint);
        // The range bar and the thumbs are drawn after the grey track so they cover it.
        canvas.drawRect(minX, centerY - halfTrack, maxX, centerY + halfTrack, rangePaint);
        canvas.drawCircle(minX, centerY, thumbRadius, rangePaint);
        canvas.drawCircle(maxX, centerY, thumbRadius, rangePaint);

        // The baseline is placed so that the label's descent ends labelSpacing above the top of
        // the thumbs.
        float baseline = centerY - thumbRadius - labelSpacing - labelPaint.descent();
        drawLabel(canvas, getLabel(progressMin), minX, baseline);
        drawLabel(canvas, getLabel(progressMax), maxX, baseline);
    }

    /**
     * Draws a label centred on x, shifted inward where it would pass the view's edges.
     */
    private void drawLabel(Canvas canvas, String label, float x, float baseline) {
        float halfWidth = labelPaint.measureText(label) / 2;
        float left = getPaddingLeft() + halfWidth;
        float right = getWidth() - getPaddingRight() - halfWidth;
        // Clamping keeps the whole label inside the padding; a label wider than the content area
        // gets the left bound, so it starts at the left padding.
        float labelX = Math.max(left, Math.min(x, right));
        canvas.drawText(label, labelX, baseline, labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false for a disabled bar declines the gesture, so none of its later events
            // arrive.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken. On a tie the low thumb is taken, unless the touch is
                // right of the high thumb, which happens when the thumbs overlap.
                float maxX = valueToX(progressMax);
                float minDistance = Math.abs(x - valueToX(progressMin));
                float maxDistance = Math.abs(x - maxX);
                if (minDistance == maxDistance) {
                    activeThumb = x > maxX ? 1 : 0;
                } else {
                    activeThumb = minDistance < maxDistance ? 0 : 1;
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Returning true on down keeps the move and up events coming; the thumb does not
                // jump to the touch point and moves only on the first move event.
                return true;

            case MotionEvent.ACTION_MOVE:
                moveActiveThumb(xToValue(x));
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        // Other actions, such as a second pointer, go to View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * Clamps the value to 0..max and to the gap from the other thumb, then stores it in the
     * active thumb and reports it if it changed.
     */
    private void moveActiveThumb(int value) {
        if (activeThumb == 0) {
            // With progressMax 80 and gap 10, a value of 85 becomes 70; the 0 bound is applied
            // last, so it wins when progressMax is below gap.
            value = Math.max(0, Math.min(value, progressMax - gap));
            // Returning on an unchanged value keeps moves within one value from calling the
            // listener.
            if (value == progressMin) {
                return;
            }
            progressMin = value;
        } else {
            // With progressMin 20 and gap 10, a value of 25 becomes 30; here max is applied last
            // and wins.
            value = Math.min(max, Math.max(value, progressMin + gap));
            if (value == progressMax) {
                return;
            }
            progressMax = value;
        }
        invalidate();
        if (listener != null) {
            // fromUser is always true here, since only dragging reaches this method.
            listener.onProgressChanged(this, activeThumb, value, true);
        }
    }

}
