/*
 * Opens EditActivity on copies of a 3 s sample in a temporary folder and checks playback,
 * renaming, the refusal of bad names, trimming and a missing file. AsyncTasks run inline, so the
 * activity's background work ends inside the call that starts it. open then plays the video view's
 * prepare with a 3000 ms duration, which the shadow never does on its own. Dialogs are found by
 * their fragment tags, and every step is followed by idling the main looper so that posted work
 * and dialog changes take effect. The trim test also runs TrimService by hand and measures the
 * written tracks.
 */
package com.eltetia.oneshotfree.activity.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.TrimService;
import com.eltetia.oneshotfree.c.BroadcastRegistrar;
import com.eltetia.oneshotfree.view.seekbar.RangeSeekBar;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void runTasksInline() {
        // The executor runs each background part at once on the calling thread; results it posts
        // to the main looper still wait for idle.
        ShadowPausedAsyncTask.overrideExecutor(command -> command.run());
    }

    /** After prepared the editor shows the total time, plays, pauses and seeks. */
    @Test
    public void previewPlaysPausesAndSeeks() throws Exception {
        EditActivity activity = open(copySample("clip.mp4"));
        ShadowVideoView video = shadowOf(activity.player);
        ImageButton button = activity.findViewById(R.id.editor_play_pause);
        // The 3000 ms duration set in open is shown as 00:03.
        assertEquals("00:03", text(activity, R.id.editor_time_total));

        button.performClick();
        assertTrue(activity.player.isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());

        View seekBar = activity.seekBar;
        // Dragging to the middle of the seek bar seeks to half of 3000 ms, which is 1500 ms, and
        // the running time shows it as 00:01.
        drag(seekBar, seekBar.getWidth() / 2f, seekBar.getWidth() / 2f);
        assertEquals(1500, activity.player.getCurrentPosition());
        assertEquals("00:01", text(activity, R.id.editor_time_running));
    }

    /** Save with a new title renames the file in its directory and closes the editor. */
    @Test
    public void saveRenamesFile() throws Exception {
        File source = copySample("clip.mp4");
        EditActivity activity = open(source);

        ((TextView) activity.findViewById(R.id.editor_title)).setText(" Holiday ");
        // Surrounding spaces are dropped, so the file becomes Holiday.mp4 in the same folder.
        save(activity);

        assertFalse(source.exists());
        assertTrue(new File(folder.getRoot(), "Holiday.mp4").exists());
        assertTrue(activity.isFinishing());
    }

    /** Empty, invalid and existing names are refused with a dialog and nothing changes. */
    @Test
    public void saveRefusesBadNames() throws Exception {
        File source = copySample("clip.mp4");
        copySample("other.mp4");
        EditActivity activity = open(source);

        // Blank titles count as empty, a slash or a colon makes a name invalid, and the name of
        // the other file already in the folder is refused as well.
        assertEquals(activity.getString(R.string.notice_file_name_required), refusal(activity, "  "));
        String invalid = activity.getString(R.string.notice_file_name_invalid);
        assertEquals(invalid, refusal(activity, "a/b"));
        assertEquals(invalid, refusal(activity, "a:b"));
        assertEquals(activity.getString(R.string.notice_no_change_required), refusal(activity, "other"));

        assertTrue(source.exists());
        // After the refusals both files are still there and the editor stays open.
        assertEquals(2, folder.getRoot().list().length);
        assertFalse(activity.isFinishing());
    }

    /** The low thumb moved to the third key frame, Save, Confirm: TrimService writes the 1 s to 3 s part. */
    @Test
    public void trimWritesShorterVideo() throws Exception {
        File source = copySample("clip.mp4");
        EditActivity activity = open(source);
        RangeSeekBar trimmer = activity.findViewById(R.id.editor_trimmer);
        // Key frames lie every 500 ms from 0 to 3000, seven in all, and the trimmer is enabled
        // once they are known.
        assertArrayEquals(new int[] {0, 500, 1000, 1500, 2000, 2500, 3000}, activity.editor.keyFrames);
        assertTrue(trimmer.isEnabled());

        // The trimmer gets a fixed 1000 by 100 size so that the drag below lands at known x
        // positions.
        trimmer.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        trimmer.layout(0, 0, 1000, 100);
        // The drag treats the seven key frames as spread evenly over 976 px starting at x 12, so
        // two of the six steps reach the third key frame, 1000 ms. The kept part is then 3000 -
        // 1000 = 2000 ms, shown as 00:02, and the player seeks to its start.
        drag(trimmer, 12, 12 + 2 * 976 / 6f);
        assertEquals("00:02", text(activity, R.id.editor_time_total));
        assertEquals(1000, activity.player.getCurrentPosition());

        ((TextView) activity.findViewById(R.id.editor_title)).setText("short");
        save(activity);
        // Saving a trimmed video first asks for confirmation, under the tag ActionDialog.
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ActionDialog");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming starts TrimService with the kept range, 1000 to 3000 ms.
        Intent trim = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrimService.class.getName(), trim.getComponent().getClassName());
        assertEquals(1000, trim.getIntExtra("trim-extra-start", -1));
        assertEquals(3000, trim.getIntExtra("trim-extra-end", -1));

        List<Intent> received = new ArrayList<>();
        BroadcastRegistrar.registerReceiver(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("action-new-video"));
        // The intent service is run here on the test thread, and the receiver registered just
        // before catches its single new-video broadcast.
        Robolectric.buildIntentService(TrimService.class, trim).create().handleIntent();
        idle();

        File trimmed = new File(folder.getRoot(), "short.mp4");
        assertEquals(1, received.size());
        assertEquals(trimmed.getAbsolutePath(), received.get(0).getStringExtra("parameter-new-video-path"));
        // Trimming writes a new file and keeps the source.
        assertTrue(source.exists());
        // Each track's sample durations, in timescale ticks, add up to about 2 s, within 0.1 s.
        for (Track track : MovieCreator.build(trimmed.getAbsolutePath()).getTracks()) {
            long ticks = 0;
            for (long delta : track.getSampleDurations()) {
                ticks += delta;
            }
            assertEquals(2.0, (double) ticks / track.getTrackMetaData().getTimescale(), 0.1);
        }

        // A notice follows the trim, and its OK closes the editor.
        DialogFragment notice = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NotificationDialog");
        ((AlertDialog) notice.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Error path: a video gone before its analysis ends as an invalid video with a toast, and the trimmer stays off. */
    @Test
    public void missingVideoIsReportedInvalid() throws Exception {
        // The file is never created, so the analysis fails with an error code, a toast and a
        // disabled trimmer.
        EditActivity activity = open(new File(folder.getRoot(), "gone.mp4"));

        assertEquals(EditorFragment.ERROR_INVALID_VIDEO, activity.editor.errorCode);
        assertEquals(activity.getString(R.string.notice_invalid_video), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.editor_trimmer).isEnabled());
    }

    private File copySample(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (InputStream sample = getClass().getResourceAsStream("/sample.mp4")) {
            Files.copy(sample, file.toPath());
        }
        return file;
    }

    /** Opens the editor as the library's Edit does; the host prepares the 3 s video. */
    private static EditActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("filepath", file.getAbsolutePath());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.editor_player));
        // The shadow video view never prepares by itself, so the duration is set and the prepared
        // listener is called here, with no media player.
        video.setDuration(3000);
        video.getOnPreparedListener().onPrepared(null);
        idle();
        return activity;
    }

    /** Saves under the title and returns the refusal's message, then dismisses it with OK. */
    private static String refusal(EditActivity activity, String title) {
        ((TextView) activity.findViewById(R.id.editor_title)).setText(title);
        save(activity);
        DialogFragment notice = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NotificationDialog");
        AlertDialog dialog = (AlertDialog) notice.getDialog();
        // The message is read first; OK followed by idling then removes the dialog, so the next
        // lookup by tag finds the new one.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Taps Save in the action bar. */
    private static void save(EditActivity activity) {
        activity.getWindow().getDecorView().findViewById(R.id.edit_save).performClick();
        idle();
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // All three events share one time, so the gesture has no length; y is the vertical middle
        // of the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static String text(EditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
