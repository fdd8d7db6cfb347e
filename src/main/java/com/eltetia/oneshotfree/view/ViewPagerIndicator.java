/*
 * Custom view that draws page dots. The owner sets the page count with setCount, which remeasures
 * because the width depends on it, and the current page with setCurrentPage, which only redraws.
 * onMeasure sizes the row from the count, and onDraw centres the row in the padded area.
 */
package com.eltetia.oneshotfree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, centred in the view. The current page's dot is larger and opaque.
 */
public class ViewPagerIndicator extends View {

    private static final int COLOR_CURRENT = 0xffffffff;
    private static final int COLOR_OTHER = 0x80ffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float currentDotRadius;
    private final float dotSpacing;
    private final int defaultHeight;

    int count;
    int currentPage;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are dp turned into pixels once; at density 2 the dots are 6 px in radius, 8 px
        // when current, and 32 px apart.
        dotRadius = 3 * density;
        currentDotRadius = 4 * density;
        dotSpacing = 16 * density;
        defaultHeight = Math.round(24 * density);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Wraps the row of dots, with a height of 24dp plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is one spacing per dot, so 3 dots at 32 px ask for 96 px plus padding;
        // resolveSize then keeps within the parent's limits.
        int width = Math.round(count * dotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = defaultHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float centerX = left + (getWidth() - left - getPaddingRight()) / 2f;
        float centerY = top + (getHeight() - top - getPaddingBottom()) / 2f;
        // Dots sit dotSpacing apart, with the middle of the row at the centre of the view.
        float firstX = centerX - (count - 1) * dotSpacing / 2f;
        for (int i = 0; i < count; i++) {
            // A current page outside 0..count-1 leaves every dot small and faint; a count of 0
            // draws nothing.
            boolean current = i == currentPage;
            paint.setColor(current ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawCircle(firstX + i * dotSpacing, centerY,
                    current ? currentDotRadius : dotRadius, paint);
        }
    }

}
