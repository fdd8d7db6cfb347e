package com.eltetia.oneshotfree;

import android.app.IntentService;
import android.content.Intent;

import com.eltetia.oneshotfree.c.DialogResultSender;
import com.eltetia.oneshotfree.util.VideoShareUtils;
import com.eltetia.oneshotfree.util.VideoTrimmer;

import java.io.File;

/**
 * Video trimming service.
 */
public class TrimService extends IntentService {

    public TrimService() {
        super("ExampleDev-Trimmer");
    }

    /**
     * Runs on the IntentService worker thread, one request at a time. The trim goes to a temporary
     * "_<millis>" file in the same directory; the file at the rebuilt path is deleted and the
     * temporary file is renamed over it. Only a successful rename sends "action-new-video", and
     * any exception ends the request without a broadcast, deleting the temporary file.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String source, sourceDir, sourceName, sourceType;
        int startAt, endAt;

        source = intent.getStringExtra("trim-extra-source");
        sourceDir = intent.getStringExtra("trim-extra-directory");
        sourceName = intent.getStringExtra("trim-extra-filename");
        sourceType = intent.getStringExtra("trim-extra-file-type");
        startAt = intent.getIntExtra("trim-extra-start", 0);
        endAt = intent.getIntExtra("trim-extra-end", 0);

        String tmpName = "_" + System.currentTimeMillis();
        File dest = new File(sourceDir, tmpName);
        try {
            VideoTrimmer.trimVideo(source, dest.getAbsolutePath(), startAt, endAt);

            String sourcePath = VideoShareUtils.buildFilePath(sourceDir, sourceName, sourceType);
            File sourceFile = new File(sourcePath);

            if (sourceFile.exists()) {
                sourceFile.delete();
            }

            boolean successful = dest.renameTo(sourceFile);

            if (successful) {
                Intent newVideoIntent = new Intent("action-new-video");
                newVideoIntent.putExtra("parameter-new-video-path", sourcePath);
                DialogResultSender.sendLocalBroadcast(this, newVideoIntent);
            }
        } catch (Exception ex) {
            // ignored; the partly written temporary file is removed
            dest.delete();
        }
    }
}
