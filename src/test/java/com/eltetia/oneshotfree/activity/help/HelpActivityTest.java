/*
 * Checks the help screen's pager walk, its page-colour blend while dragging, and the full-screen
 * image on the first page. Each test runs on a HelpActivity that has gone through its full
 * lifecycle and had its main looper drained. Because clicks post work to the main looper, a test
 * idles the looper before it reads pager, indicator or fragment state. Finishing is read straight
 * after a click, so those tests expect finish() to be called inside the click handler itself.
 */
package com.eltetia.oneshotfree.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.view.ViewPagerIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and pager.
     */
    private HelpActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Runs the tasks that setup() posted, so the pager has its adapter and first page before a
        // test begins.
        shadowOf(Looper.getMainLooper()).idle();
        pager = activity.findViewById(R.id.help_pager);
    }

    /** Next walks the five pages with the indicator; on the last, Done finishes and Close hides. */
    @Test
    public void nextWalksFivePagesThenDoneFinishes() {
        ViewPagerIndicator indicator = activity.findViewById(R.id.help_page_indicator);
        Button close = activity.findViewById(R.id.help_button_left);
        Button next = activity.findViewById(R.id.help_button_right);
        assertEquals(5, pager.getAdapter().getCount());
        // The pager starts on index 0, so the loop expects index 1 after the first click and stops
        // on index 4, the last of five pages.
        for (int page = 1; page < 5; page++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            // Drains the page-change callbacks, so the indicator has caught up before it is
            // compared with the pager.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, indicator.getCurrentPage());
        }
        assertEquals("Done", next.getText().toString());
        // On the last page only the right button stays in use.
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertFalse(activity.isFinishing());
        next.performClick();
        assertTrue(activity.isFinishing());
    }

    /** While swiping halfway from page 1 to page 2 the background is the blend of their colours. */
    @Test
    public void swipeBlendsPageColours() {
        assertEquals(0xFF5C6BC0, ((ColorDrawable) pager.getBackground()).getColor());
        // fakeDragBy moves the pager only while a fake drag is active, and beginFakeDrag returns
        // false if it could not start one.
        assertTrue(pager.beginFakeDrag());
        // A negative half-width drag stops the pager midway towards the next page. For red, 0x5C
        // (92) and 0x00 average to 46 (0x2E). For blue, 192 and 123 give 157.5, and the expected
        // 0x9E (158) means the half is rounded up.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // Halfway between #FF5C6BC0 and #FF00897B, channel by channel.
        assertEquals(0xFF2E7A9E, ((ColorDrawable) pager.getBackground()).getColor());
    }

    /** On the first page the image opens full screen and closes on a tap; Close leaves help. */
    @Test
    public void firstPageImageThenClose() {
        // The pager is still on its first page here, so the image is searched for from the pager.
        pager.findViewById(R.id.help_page_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("ImageViewDialog");
        ImageView image = dialog.getDialog().findViewById(R.id.dialog_image_view);
        // getCreatedFromResId shows that the dialog's drawable was loaded from the help_logo
        // resource and not from some other image.
        assertEquals(R.drawable.help_logo, shadowOf(image.getDrawable()).getCreatedFromResId());

        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle the dismissal is committed, so the tag lookup finds no fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("ImageViewDialog"));
        // Closing the image dialog must not end the activity; only the Close button below does.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.help_button_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
