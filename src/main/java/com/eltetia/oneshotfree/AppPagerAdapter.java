package com.eltetia.oneshotfree;

import android.app.Fragment;
import android.app.FragmentManager;

import com.eltetia.oneshotfree.library.LibraryFragment;
import com.eltetia.oneshotfree.resolution.SettingsFragment;

/**
 * Construct all the fragments for main activity.
 */
class AppPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    final AppActivity activity;

    AppPagerAdapter(AppActivity appActivity, FragmentManager fm) {
        super(fm);
        this.activity = appActivity;
    }

    // Fragment for the given page
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                // Library Page
                fragment = new LibraryFragment();
                break;

            case 1:
                // Settings Page
                fragment = new SettingsFragment();
                break;

            default:
                // Any position outside 0..1 throws rather than returning null.
                throw new NullPointerException("Unknown page.");
        }
        return fragment;
    }

    // Number of pages
    @Override
    public int getCount() {
        // Must equal the number of positions handled in getItem() and getPageTitle().
        return 2;
    }

    // Title of the given page
    @Override
    public CharSequence getPageTitle(int position) {
        String text;

        switch (position) {
            case 0:
                // Titles come from the activity's resources, so they follow its current locale.
                text = activity.getString(R.string.page_library);
                break;

            case 1:
                text = activity.getString(R.string.page_settings);
                break;

            default:
                throw new NullPointerException("Unknown page.");
        }

        return text;
    }
}
