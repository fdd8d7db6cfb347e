/*
 * Page listener that passes each newly selected page index to TabLayout.selectTab; scroll and
 * scroll-state events fall through to the empty base methods.
 */
package com.eltetia.oneshotfree.view;

import android.support.v4.view.ViewPager;

/**
 * Moves the tab selection when the pager settles on another page.
 */
class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final TabLayout tabs;

    TabPageChangeListener(TabLayout tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onPageSelected(int position) {
        tabs.selectTab(position);
    }

}
