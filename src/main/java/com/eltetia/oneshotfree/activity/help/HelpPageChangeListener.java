/*
 * Keeps HelpActivity's buttons and page indicator in step with the pager, and passes swipe
 * progress on to the pager's color handling.
 */
package com.eltetia.oneshotfree.activity.help;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.eltetia.oneshotfree.R;

class HelpPageChangeListener implements ViewPager.OnPageChangeListener {

    final HelpActivity activity;

    HelpPageChangeListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // On the last page (index count - 1, which is 4 with five pages) the left skip button is
        // hidden and the right button reads Done instead of Next.
        activity.leftButton.setVisibility(
                position != activity.pageIndicator.getCount() - 1 ?
                        View.VISIBLE :
                        View.INVISIBLE
        );
        activity.pageIndicator.setCurrentPage(position);
        activity.rightButton.setText(
                position != activity.pageIndicator.getCount() - 1 ?
                        R.string.button_next :
                        R.string.button_done
        );
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset runs from 0 to 1 between page position and the next one, and is passed on
        // so the pager can update its color mid-swipe.
        activity.pager.updatePageColor(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
