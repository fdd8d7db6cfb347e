/*
 * Runs the library list in AppActivity from end to end against real files in temporary folders.
 * Each file's width, height and duration are fed through ShadowMediaMetadataRetriever, keyed by
 * absolute path, and a missing value stands for metadata that cannot be read. The recordings
 * folder is chosen through the "directory" key in the "config-recorder" preferences. Rescans are
 * triggered by local broadcasts sent with DialogResultSender. AsyncTask work runs inline on the
 * calling thread, but its results still pass through the main looper, so tests call settle()
 * before they read the list. Titles and cards are read from laid-out RecyclerView children, which
 * is why the screen is made tall.
 */
package com.eltetia.oneshotfree.library;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltetia.oneshotfree.AppActivity;
import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.c.DialogResultSender;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;
    private File other;

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask's background work at once on the thread that started it, so a scan
        // has finished as soon as it is started.
        ShadowPausedAsyncTask.overrideExecutor(command -> command.run());
        dir = tmp.newFolder("rec");
        other = tmp.newFolder("other");
        // The folder must be stored before launch so that the first scan reads it; commit writes
        // it synchronously.
        useDirectory(dir);
        RuntimeEnvironment.getApplication().getSharedPreferences("config-app", Context.MODE_PRIVATE)
                .edit().putBoolean("serve_help_page", true).commit();
    }

    /** .mp4 files newest first with title, resolution and duration; refreshed on a new video and a directory change. */
    @Test
    public void libraryListsRecordingsNewestFirstAndRefreshes() throws Exception {
        // Order follows file modification time: recent (2000000) comes before old (1000000). A
        // duration of 65000 ms is 65 s, shown as 01:05.
        video(dir, "old.mp4", 1000000L, "160", "120", "3000");
        video(dir, "recent.mp4", 2000000L, "1280", "720", "65000");
        // The folder gets a fixed time here and a larger one (5000000) before the rescan below, so
        // the rescan sees a changed folder.
        dir.setLastModified(3000000L);
        Activity activity = launch();
        assertEquals(Arrays.asList("recent", "old"), titles(library(activity)));
        View recent = card(library(activity), "recent");
        assertEquals("1280 x 720", text(recent, R.id.library_video_info_resolution));
        assertEquals("01:05", text(recent, R.id.library_video_info_length));

        video(dir, "newest.mp4", 4000000L, "160", "120", "3000");
        dir.setLastModified(5000000L);
        DialogResultSender.sendLocalBroadcast(activity, new Intent("action-new-video"));
        // Running only the first queued task, rather than settling, stops the test between the
        // scan and the adapter update; the adapter still holds two videos.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The scan has read the new file; its list reaches the adapter on the UI thread, with the notify.
        assertEquals(2, ((LibraryAdapter) library(activity).getAdapter()).videos.size());
        settle();
        assertEquals(Arrays.asList("newest", "recent", "old"), titles(library(activity)));

        // The new folder has only elsewhere.mp4, so the rescan must replace the list rather than
        // add to it.
        video(other, "elsewhere.mp4", 1000000L, "160", "120", "3000");
        other.setLastModified(6000000L);
        useDirectory(other);
        DialogResultSender.sendLocalBroadcast(activity, new Intent("action-directory-changed"));
        settle();
        assertEquals(Arrays.asList("elsewhere"), titles(library(activity)));
    }

    /** Scan rules: unreadable size is marked corrupted, no duration or no .mp4 name is not listed, hours shown past one hour. */
    @Test
    public void libraryMarksCorruptedAndSkipsUnreadableFiles() throws Exception {
        // 3725400 ms is 3725 s, or 1 h 2 min 5 s, shown as 01:02:05; the 0.4 s left over is
        // dropped.
        video(dir, "long.mp4", 1000000L, "160", "120", "3725400");
        // With no width or height the file is still listed, but marked corrupted in its resolution
        // field.
        video(dir, "broken.mp4", 2000000L, null, null, "5000");
        // The file with no duration, notes.txt, and upper.MP4 are all expected to be left out, so
        // the .mp4 match is case-sensitive.
        video(dir, "noduration.mp4", 3000000L, "160", "120", null);
        video(dir, "notes.txt", 4000000L, "160", "120", "3000");
        video(dir, "upper.MP4", 5000000L, "160", "120", "3000");
        Activity activity = launch();
        assertEquals(Arrays.asList("broken", "long"), titles(library(activity)));
        assertEquals(activity.getString(R.string.library_video_corrupted),
                text(card(library(activity), "broken"), R.id.library_video_info_resolution));
        assertEquals("01:02:05", text(card(library(activity), "long"), R.id.library_video_info_length));
    }

    /** Tip card: a removal while the tip shows removes the video's card, not the tip; dismiss removes the tip. */
    @Test
    public void tipCardStaysOnVideoRemovalAndDismisses() throws Exception {
        video(dir, "first.mp4", 2000000L, "160", "120", "3000");
        File second = video(dir, "second.mp4", 1000000L, "160", "120", "3000");
        Activity activity = launch();
        // A new adapter does not always have a tip, so one is built up to 200 times; if none ever
        // had a tip, assertNotNull fails the test.
        LibraryAdapter adapter = null;
        for (int i = 0; i < 200 && (adapter == null || adapter.tip == null); i++) {
            adapter = new LibraryAdapter(activity);
        }
        assertNotNull(adapter.tip);
        // This adapter is not the activity's own, so it has to load its videos and register for
        // broadcasts itself. It is unregistered again at the end of the test.
        adapter.loadVideos();
        adapter.registerReceiver();
        RecyclerView list = new RecyclerView(activity);
        // Without an item animator, removed rows are detached at once; otherwise a fading row
        // would still be counted among the children.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        settle();
        // The list is never attached to a window, so it has to be measured and laid out by hand
        // after each change.
        layout(list);
        assertEquals(Arrays.asList("first", "second"), titles(list));

        // second.mp4 stays on disk, so only the broadcast and its path extra cause the card to go.
        Intent removed = new Intent("action-video-removed").putExtra("parameter-old-video-path", second.getAbsolutePath());
        DialogResultSender.sendLocalBroadcast(activity, removed);
        settle();
        layout(list);
        assertEquals(Arrays.asList("first"), titles(list));
        // The tip is the first child, above the remaining video card.
        View tip = list.getChildAt(0);
        assertEquals(adapter.tip.text, text(tip, R.id.library_tips_content));

        tip.findViewById(R.id.library_tips_dismiss).performClick();
        layout(list);
        // After the dismiss, only first's card is left, so the tip row is gone.
        assertEquals(1, list.getChildCount());
        assertEquals(Arrays.asList("first"), titles(list));
        adapter.unregisterReceiver();
    }

    /** Play shows the player-not-found dialog without a viewer, and opens the video in one when it exists. */
    @Test
    public void playOpensVideoInViewerOrShowsPlayerNotFound() throws Exception {
        File file = video(dir, "clip.mp4", 1000000L, "160", "120", "3000");
        Activity activity = launch();
        // The same play view is clicked twice: once before a player exists and once after one is
        // registered.
        View play = card(library(activity), "clip").findViewById(R.id.library_video_action_play);
        play.performClick();
        settle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NotificationDialog");
        assertEquals(activity.getString(R.string.library_video_player_not_found_message),
                shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());

        // The filter carries CATEGORY_DEFAULT because Android adds that category when an implicit
        // intent is passed to startActivity; without it the player would not match.
        ComponentName player = new ComponentName("org.example.player", "org.example.player.PlayerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/mp4");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, filter);
        play.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The data is the plain path parsed as a Uri, unlike the share test, which expects
        // Uri.fromFile.
        assertEquals(Uri.parse(file.getAbsolutePath()), started.getData());
        assertEquals("video/mp4", started.getType());
    }

    /** Share opens a chooser around ACTION_SEND with the video's Uri as stream, of type video/mp4. */
    @Test
    public void shareOpensChooserWithVideo() throws Exception {
        File file = video(dir, "clip.mp4", 1000000L, "160", "120", "3000");
        Activity activity = launch();
        card(library(activity), "clip").findViewById(R.id.library_video_action_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Delete then Cancel keeps file and card; Delete then confirm deletes the file and removes its card. */
    @Test
    public void deleteRemovesFileAndCardOnlyWhenConfirmed() throws Exception {
        File file = video(dir, "clip.mp4", 2000000L, "160", "120", "3000");
        video(dir, "kept.mp4", 1000000L, "160", "120", "3000");
        Activity activity = launch();

        // Cancel must leave both the file and its card in place.
        pressDeleteDialogButton(activity, "clip", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertEquals(Arrays.asList("clip", "kept"), titles(library(activity)));

        pressDeleteDialogButton(activity, "clip", AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals(Arrays.asList("kept"), titles(library(activity)));
    }

    /**
     * Looks the card up again on every call, since the list may rebind after a change. It waits
     * for the dialog fragment to be shown, presses the given button, and settles so the deletion
     * and the list update are done.
     */
    private void pressDeleteDialogButton(Activity activity, String title, int button) {
        card(library(activity), title).findViewById(R.id.library_video_action_delete).performClick();
        settle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogDeleteFile");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        settle();
    }

    /**
     * Copies the /sample.mp4 resource into the folder, sets its modification time, and registers
     * only the metadata values that are not null. Files.copy fails if the target already exists,
     * so names must be unique within a folder.
     */
    private File video(File directory, String name, long modified, String width, String height, String duration)
            throws Exception {
        File file = new File(directory, name);
        try (InputStream sample = getClass().getResourceAsStream("/sample.mp4")) {
            Files.copy(sample, file.toPath());
        }
        file.setLastModified(modified);
        String[] values = {width, height, duration};
        int[] keys = {METADATA_KEY_VIDEO_WIDTH, METADATA_KEY_VIDEO_HEIGHT, METADATA_KEY_DURATION};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), keys[i], values[i]);
            }
        }
        return file;
    }

    private static void useDirectory(File directory) {
        RuntimeEnvironment.getApplication().getSharedPreferences("config-recorder", Context.MODE_PRIVATE)
                .edit().putString("directory", directory.getPath()).commit();
    }

    private static Activity launch() {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * idleFor moves the fake clock 2 s forward, so tasks posted with a delay inside that window
     * also run, not just those due now.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * An exact 480 x 10000 size gives the detached list room to lay out every row.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);
    }

    private static RecyclerView library(Activity activity) {
        return activity.findViewById(R.id.library);
    }

    /**
     * Walks every adapter position and keeps only laid-out rows that have a title view, so the tip
     * card and any unbound rows are left out.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.getLayoutManager().findViewByPosition(i);
            if (item != null && item.findViewById(R.id.library_video_info_title) != null) {
                titles.add(text(item, R.id.library_video_info_title));
            }
        }
        return titles;
    }

    /**
     * Searches only the list's attached children, and throws an AssertionError naming the title if
     * no card matches.
     */
    private static View card(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.library_video_info_title) != null
                    && title.equals(text(child, R.id.library_video_info_title))) {
                return child;
            }
        }
        throw new AssertionError("no card " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
