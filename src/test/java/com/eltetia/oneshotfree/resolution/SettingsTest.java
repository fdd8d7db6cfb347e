/*
 * Tests the settings page of AppActivity. Each test writes "config-recorder" preferences,
 * launches, and moves the pager to index 1, where the settings cards live. A row is clicked to
 * open its dialog, and the dialog fragment is found by its tag. Each choice is then checked twice:
 * in the stored value, read back through a new RecorderSettings, and in the summary text of the
 * rebound card. AsyncTask work runs inline, and the main looper is idled after each click so
 * fragment transactions and rebinds have finished.
 */
package com.eltetia.oneshotfree.resolution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltetia.oneshotfree.AppActivity;
import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.recorder.RecorderSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private AppActivity activity;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(command -> command.run());
        context = RuntimeEnvironment.getApplication();
        // The folder browser opens on this temporary root, so the test decides exactly what it
        // lists.
        prefs().putString("directory", folder.getRoot().getAbsolutePath()).commit();
    }

    /** The folder browser lists only sub-folders, enters one, and Select saves and shows it. */
    @Test
    public void directoryBrowserSavesChosenFolder() throws Exception {
        // The root holds one folder and one file; only ".." and "clips" are listed, so files are
        // hidden.
        new File(folder.getRoot(), "clips").mkdir();
        folder.newFile("old.mp4");
        launch();
        AlertDialog dialog = open(R.id.settings_directory, "DirectoryDialog");
        RecyclerView listing = dialog.findViewById(R.id.dir_listing);
        assertEquals(2, listing.getAdapter().getItemCount());
        assertEquals("..", entry(listing, 0).getText().toString());
        assertEquals("clips", entry(listing, 1).getText().toString());

        entry(listing, 1).performClick();
        idle();
        String clips = new File(folder.getRoot(), "clips").getAbsolutePath();
        assertEquals(clips, ((TextView) dialog.findViewById(R.id.dir_path)).getText().toString());
        // clips is empty, so only the ".." entry is left.
        assertEquals(1, listing.getAdapter().getItemCount());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(clips, new RecorderSettings(context).getDirectory());
        assertEquals(clips, text(R.id.settings_directory_summary));
    }

    /** Stop mode, touch indicator and time limit are saved and shown in their summaries. */
    @Test
    public void generalSettingsAreSavedAndShown() {
        launch();
        // Clicking items 0 and 1 toggles each of them once; the expected result is Screen off
        // cleared and shaking set, with Notification unchanged.
        assertEquals("Notification, Screen off", text(R.id.settings_stop_mode_summary));
        AlertDialog stop = open(R.id.settings_stop_mode, "MultiChoiceDialog");
        shadowOf(stop).clickOnItem(0);
        shadowOf(stop).clickOnItem(1);
        confirm(stop);
        assertEquals("Notification, Shaking the device", text(R.id.settings_stop_mode_summary));
        RecorderSettings settings = new RecorderSettings(context);
        assertTrue(!settings.isStopOnScreenOff() && settings.isStopOnShake());

        choose(R.id.settings_touch_indicator, 2);
        assertEquals("Hide touches", text(R.id.settings_touch_indicator_summary));
        assertEquals(2, new RecorderSettings(context).getTouchIndicator());

        assertEquals("No limit", text(R.id.settings_time_limit_summary));
        AlertDialog keypad = open(R.id.settings_time_limit, "TimePickerDialog");
        // Digits fill in from the right, so 1, 3, 0 reads 01:30, which is stored as 1 × 60 + 30 =
        // 90 seconds.
        press(keypad, R.id.time_picker_d1, R.id.time_picker_d3, R.id.time_picker_d0);
        assertEquals("01:30", shown(keypad));
        confirm(keypad);
        assertEquals(90, new RecorderSettings(context).getTimeLimit());
        assertEquals("01:30", text(R.id.settings_time_limit_summary));
    }

    /** Keypad rules: pre-filled limit, backspace, leading zero ignored, at most four digits. */
    @Test
    public void timeKeypadRules() {
        // 125 seconds is 2 min 5 s, so the keypad opens showing 02:05.
        prefs().putInt("time_limit", 125).commit();
        launch();
        AlertDialog keypad = open(R.id.settings_time_limit, "TimePickerDialog");
        assertEquals("02:05", shown(keypad));
        // Backspace drops the last digit: 0205 becomes 020, shown as 00:20. Three more presses
        // then clear the rest.
        press(keypad, R.id.time_picker_remove);
        assertEquals("00:20", shown(keypad));
        press(keypad, R.id.time_picker_remove, R.id.time_picker_remove, R.id.time_picker_remove);
        // The leading 0 is ignored, 1, 2, 3 and 4 fill all four places, and 5 is dropped. The
        // result, 12:34, is stored as 12 × 60 + 34 = 754.
        press(keypad, R.id.time_picker_d0, R.id.time_picker_d1, R.id.time_picker_d2,
                R.id.time_picker_d3, R.id.time_picker_d4, R.id.time_picker_d5);
        assertEquals("12:34", shown(keypad));
        confirm(keypad);
        assertEquals(754, new RecorderSettings(context).getTimeLimit());
        assertEquals("12:34", text(R.id.settings_time_limit_summary));
    }

    /** Bit rate, frame rate, orientation, resolution and time lapse are saved and shown. */
    @Test
    public void videoSettingsAreSavedAndShown() {
        launch();
        choose(R.id.settings_video_bit_rate, 0);
        assertEquals("50 Mbps", text(R.id.settings_video_bit_rate_summary));
        choose(R.id.settings_video_frame_rate, 0);
        assertEquals("60 fps", text(R.id.settings_video_frame_rate_summary));
        choose(R.id.settings_video_orientation, 1);
        assertEquals("Landscape", text(R.id.settings_video_orientation_summary));
        choose(R.id.settings_video_resolution, 1);
        assertEquals("360p", text(R.id.settings_video_resolution_summary));
        choose(R.id.settings_video_time_lapse, 4);
        assertEquals("Slow 3x", text(R.id.settings_video_time_lapse_summary));
        RecorderSettings settings = new RecorderSettings(context);
        // The stored values are not the list indexes: index 1, Landscape, is stored as 2, and Slow
        // 3x is stored as -3.
        assertArrayEquals(new int[] {50000000, 60, 2, 360, -3}, new int[] {settings.getVideoBitRate(),
                settings.getVideoFrameRate(), settings.getVideoOrientation(),
                settings.getVideoResolution(), settings.getVideoTimeLapse()});
    }

    /** Resolutions are offered up to the screen's shorter side; the stored one is checked. */
    @Test
    @Config(qualifiers = "w720dp-h1280dp-mdpi")
    public void resolutionChoicesStopAtScreenSide() {
        // At 720dp wide and mdpi, the shorter side is 720 px, so 720p is the largest fixed choice.
        // The stored 480 is the third entry, index 2.
        prefs().putInt("video_resolution", 480).commit();
        launch();
        AlertDialog dialog = open(R.id.settings_video_resolution, "SingleChoiceDialog");
        assertArrayEquals(new CharSequence[] {"Screen resolution", "720p", "480p", "360p", "240p"},
                shadowOf(dialog).getItems());
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
    }

    /** The audio row toggles recording audio; bit rate and sampling rate are saved and shown. */
    @Test
    public void audioSettingsAreSavedAndShown() {
        launch();
        // Audio starts enabled. Clicking the row, not the checkbox, has to flip both the setting
        // and the checkbox.
        assertTrue(((CheckBox) view(R.id.settings_audio_enabled_checkbox)).isChecked());
        view(R.id.settings_audio_enabled).performClick();
        idle();
        assertFalse(new RecorderSettings(context).isAudioEnabled());
        assertFalse(((CheckBox) view(R.id.settings_audio_enabled_checkbox)).isChecked());

        choose(R.id.settings_audio_bit_rate, 0);
        assertEquals("384 kbps", text(R.id.settings_audio_bit_rate_summary));
        choose(R.id.settings_audio_sampling_rate, 2);
        assertEquals("44100 Hz", text(R.id.settings_audio_sampling_rate_summary));
        assertEquals(384000, new RecorderSettings(context).getAudioBitRate());
        assertEquals(44100, new RecorderSettings(context).getAudioSamplingRate());
    }

    /**
     * Returns an editor only; callers must commit so the values are stored before launch.
     */
    private SharedPreferences.Editor prefs() {
        return context.getSharedPreferences("config-recorder", Context.MODE_PRIVATE).edit();
    }

    private void launch() {
        // Pager index 1 holds the settings cards that view() searches.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id in the bound settings cards (not one fading out after a rebind). */
    private View view(int id) {
        RecyclerView cards = activity.findViewById(R.id.page_settings);
        // The loop has no upper bound and stops only when a card holding the id is found.
        for (int card = 0; ; card++) {
            View view = cards.findViewHolderForAdapterPosition(card).itemView.findViewById(id);
            if (view != null) {
                return view;
            }
        }
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Clicks the row and idles so the dialog fragment's transaction has been committed, then
     * returns the AlertDialog that fragment holds.
     */
    private AlertDialog open(int rowId, String tag) {
        view(rowId).performClick();
        idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    private void choose(int rowId, int index) {
        // Only a click is made, with no confirm; the callers expect one tap on an item to save the
        // choice and rebind the summary.
        shadowOf(open(rowId, "SingleChoiceDialog")).clickOnItem(index);
        idle();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void press(AlertDialog keypad, int... keys) {
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
    }

    /**
     * Joins the separate minute and second views, as in "02:05".
     */
    private static String shown(AlertDialog keypad) {
        return ((TextView) keypad.findViewById(R.id.time_picker_output_mm)).getText() + ":"
                + ((TextView) keypad.findViewById(R.id.time_picker_output_ss)).getText();
    }

    private static TextView entry(RecyclerView listing, int position) {
        // Each listing row's item view is itself the TextView holding the folder name.
        return (TextView) listing.findViewHolderForAdapterPosition(position).itemView;
    }
}
