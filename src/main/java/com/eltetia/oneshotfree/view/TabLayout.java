/*
 * LinearLayout that builds its tabs from a ViewPager's adapter and keeps one tab marked. Tab
 * clicks go to TabClickListener, which sets the pager's page, and the pager's page selections come
 * back through TabPageChangeListener to selectTab. selectTab stores the position, restyles the
 * tabs and invalidates, and dispatchDraw then paints the underline under the stored tab.
 * setViewPager must run after the pager has its adapter.
 */
package com.eltetia.oneshotfree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal strip with one tab per pager page. Each tab is a TextView titled by the adapter's
 * page title. The selected tab has bold white text and a white underline.
 */
public class TabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = 0xffffffff;
    private static final int COLOR_UNSELECTED = 0xb3ffffff;

    private final Paint underlinePaint = new Paint();
    private final int underlineHeight;
    private final int tabPadding;

    int selectedPosition;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Sizes are given in dp and turned into pixels once: at density 2 the underline is 4 px
        // tall and each tab gets 24 px of padding on every side.
        float density = getResources().getDisplayMetrics().density;
        underlineHeight = Math.round(2 * density);
        tabPadding = Math.round(12 * density);
        underlinePaint.setColor(COLOR_SELECTED);
    }

    /**
     * Builds one tab per page of the pager's current adapter and keeps the selection in step with
     * the pager. Tapping a tab shows its page.
     */
    public void setViewPager(ViewPager pager) {
        // Old tabs are cleared first so a second call does not stack tabs.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, tabPadding, tabPadding, tabPadding);
            tab.setOnClickListener(new TabClickListener(pager, i));
            // Width 0 with weight 1 splits the strip evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new TabPageChangeListener(this));
        // Selecting the pager's current item marks the right tab at once, since onPageSelected
        // fires only on later changes.
        selectTab(pager.getCurrentItem());
    }

    /**
     * Marks the tab at the given position as selected and the others as not.
     */
    void selectTab(int position) {
        selectedPosition = position;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // invalidate is needed because this layout draws the underline, not the tabs, so restyling
        // the children alone would leave it under the old tab.
        invalidate();
    }

    /**
     * Draws the underline below the selected tab, over the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A position with no child, such as the default 0 before any tabs exist, gives null and no
        // underline.
        View tab = getChildAt(selectedPosition);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - underlineHeight,
                    tab.getRight(), getHeight(), underlinePaint);
        }
    }

}
