/*
 * Click listener bound to one tab's page index; a tap moves the pager to that page, and the
 * listener that TabLayout registers on the pager then updates the tab selection.
 */
package com.eltetia.oneshotfree.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the page of the tapped tab.
 */
class TabClickListener implements View.OnClickListener {

    final ViewPager pager;
    final int position;

    TabClickListener(ViewPager pager, int position) {
        this.pager = pager;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        pager.setCurrentItem(position);
    }

}
