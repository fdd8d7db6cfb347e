/*
 * Supplies the five help pages to the ViewPager and builds each page's view on demand from a fixed
 * table of drawable and string resources. The view object itself serves as the page key:
 * instantiateItem adds it to the container and returns it, isViewFromObject compares by identity,
 * and destroyItem removes it again.
 */
package com.eltetia.oneshotfree.activity.help;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.eltetia.oneshotfree.R;

class HelpPagerAdapter extends PagerAdapter {

    private Activity activity;

    HelpPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        return createPageView(viewGroup, position);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object view) {
        // The key returned by instantiateItem is the view itself, so it can be cast back and
        // removed.
        viewGroup.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o == view;
    }

    @Override
    public int getCount() {
        // Must match the cases in createPageView; any higher position reaches the default branch
        // and throws.
        return 5;
    }

    public View createPageView(ViewGroup container, int position) {
        // A new HelpPage is made on every call, so a page's view is rebuilt each time the pager
        // instantiates that page again.
        HelpPage helpPage = null;
        switch (position) {
            case 0:
                helpPage = new HelpPage(
                        activity,
                        R.drawable.help_logo,
                        activity.getString(R.string.help_page_1_title),
                        activity.getString(R.string.help_page_1_description)
                );
                break;
            case 1:
                helpPage = new HelpPage(
                        activity,
                        R.drawable.help_enable_recorder,
                        activity.getString(R.string.help_page_2_title),
                        activity.getString(R.string.help_page_2_description)
                );
                break;
            case 2:
                helpPage = new HelpPage(
                        activity,
                        R.drawable.help_start_recording,
                        activity.getString(R.string.help_page_3_title),
                        activity.getString(R.string.help_page_3_description)
                );
                break;
            case 3:
                helpPage = new HelpPage(
                        activity,
                        R.drawable.help_stop_recording,
                        activity.getString(R.string.help_page_4_title),
                        activity.getString(R.string.help_page_4_description)
                );
                break;
            case 4:
                helpPage = new HelpPage(
                        activity,
                        R.drawable.help_disable_recorder,
                        activity.getString(R.string.help_page_5_title),
                        activity.getString(R.string.help_page_5_description)
                );
                break;
            default:
                // Keeps helpPage from ever being null below.
                throw new IllegalArgumentException("Unknown help page!");
        }

        View view = helpPage.createView(activity.getLayoutInflater(), container);
        // PagerAdapter expects instantiateItem to add the view it returns to the container.
        container.addView(view);
        return view;
    }

}
