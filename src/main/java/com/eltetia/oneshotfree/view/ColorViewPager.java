/*
 * ViewPager that paints its own background from a per-page colour array; the caller sets the
 * colours with setPageColors before calling updatePageColor with a position and an offset.
 */
package com.eltetia.oneshotfree.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager whose background colour changes from page to page. While swiping, the colour is the
 * blend of the two visible pages' colours.
 */
public class ColorViewPager extends ViewPager {

    int[] colors;

    public ColorViewPager(Context context) {
        super(context);
    }

    public ColorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives one background colour per page and shows the first page's colour.
     */
    public void setPageColors(int[] colors) {
        this.colors = colors;
        // An empty array leaves the background as it was.
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
    }

    /**
     * Sets the background to the colour of the given page blended toward the next page's colour
     * by offset, where 0 is the page itself and 1 is the next page. The last page has no next
     * page, so its own colour is used.
     */
    public void updatePageColor(int position, float offset) {
        int color;
        // Without this check the last page would read past the end of the array.
        if (position + 1 < colors.length) {
            color = blend(colors[position], colors[position + 1], offset);
        } else {
            color = colors[position];
        }
        setBackgroundColor(color);
    }

    /**
     * Blends each ARGB channel linearly from the first colour to the second by fraction.
     */
    private static int blend(int from, int to, float fraction) {
        int color = 0;
        // Each pass handles one byte, from blue at shift 0 up to alpha at shift 24, and the mask
        // keeps a single channel; blending 0xff000000 into 0xff0000ff at 0.5 gives blue
        // round(127.5) = 128, so 0xff000080.
        for (int shift = 0; shift < 32; shift += 8) {
            int start = (from >>> shift) & 0xff;
            int end = (to >>> shift) & 0xff;
            int channel = Math.round(start + (end - start) * fraction);
            color |= channel << shift;
        }
        return color;
    }

}
