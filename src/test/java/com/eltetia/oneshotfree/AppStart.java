/*
 * Launches AppActivity under Robolectric with native graphics. Before that it places one copy of
 * the bundled sample in the recorder's directory and registers width 160, height 120 and a 3000 ms
 * duration for its path, since the shadow retriever reports only registered metadata. The main
 * looper is then idled fifty times with 20 ms of real sleep in between, so work from other threads
 * can post back. Afterwards the visible texts are printed and the decor view is drawn into a PNG.
 */
package com.eltetia.oneshotfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetia.oneshotfree.recorder.RecorderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: launches AppActivity as the launcher would, prints the texts that the main screen
 * shows and writes a picture of the window to target/main-screen.png. Robolectric plays the
 * device: one recording lies in the directory, and its metadata is what the retriever reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String directory = RecorderSettings.getDirectory(RuntimeEnvironment.getApplication());
        // A digits-only name, like the names the recorder gives its videos.
        File video = new File(directory, "1700000000000.mp4");
        video.getParentFile().mkdirs();
        try (InputStream sample = getClass().getResourceAsStream("/sample.mp4")) {
            Files.copy(sample, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The sleeps pass real time for background threads, and each idle runs what they posted to
        // the main looper.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the decor view's size after the layout done in setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream does not create the
        // target directory, so it has to exist already.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, skipping any view that isn't VISIBLE together with all its
     * children, and prints the text of each TextView whose text is not empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
