/*
 * Help screen that lets the user swipe through the help pages in a ColorViewPager, keeping a
 * ViewPagerIndicator and a left and a right button in step with the current page. onCreate
 * connects the pager to a HelpPagerAdapter, a HelpPageChangeListener and the list of page colors.
 * The listener and the button handlers reach back into the package-visible fields to move to
 * another page or to finish.
 */
package com.eltetia.oneshotfree.activity.help;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.view.ColorViewPager;
import com.eltetia.oneshotfree.view.ViewPagerIndicator;

public class HelpActivity extends Activity {

    Button leftButton;
    Button rightButton;

    ColorViewPager pager;
    ViewPagerIndicator pageIndicator;

    /**
     * Built in the field initializer, before onCreate runs; it only reads the view fields once the
     * pager fires page events.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new HelpPageChangeListener(this);

    final void exitHelp() {
        finish();
    }

    final void showNextPage() {
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    final void skipHelp() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Must directly follow super.finish(): 0 means the screen underneath gets no enter
        // animation, while this one fades out.
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        TypedArray colorTypes = getResources().obtainTypedArray(R.array.help_page_colors);
        int[] colors = new int[colorTypes.length()];
        int size = colorTypes.length();
        for (int i = 0; i < size; i++) {
            // An entry that is not a color falls back to opaque white; the result holds one color
            // per array entry.
            colors[i] = colorTypes.getColor(i, 0xffffffff);
        }
        colorTypes.recycle();

        HelpPagerAdapter helpAdapter = new HelpPagerAdapter(this);
        pager = (ColorViewPager) findViewById(R.id.help_pager);
        pager.setAdapter(helpAdapter);
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setPageColors(colors);

        pageIndicator = (ViewPagerIndicator) findViewById(R.id.help_page_indicator);
        // The count comes from the adapter, and the Next/Done checks in the listeners compare
        // against it.
        pageIndicator.setCount(helpAdapter.getCount());
        pageIndicator.setCurrentPage(pager.getCurrentItem());

        leftButton = (Button) findViewById(R.id.help_button_left);
        leftButton.setOnClickListener(new HelpCloseListener(this));

        rightButton = (Button) findViewById(R.id.help_button_right);
        rightButton.setText(R.string.button_next);
        rightButton.setOnClickListener(new HelpNextClickListener(this));
    }

}
