package com.eltetia.oneshotfree.library;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.eltetia.oneshotfree.model.VideoItem;
import com.eltetia.oneshotfree.recorder.RecorderSettings;
import com.eltetia.oneshotfree.util.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rebuilds adapter.videos from the .mp4 files in the recording directory. It returns true only
 * when a new list was read, which then replaces the old one.
 */
class VideoScanTask extends AsyncTask<Void, Void, Boolean> {
    final LibraryAdapter adapter;
    /**
     * Filled in the background and swapped into adapter.videos on the UI thread.
     */
    private final List<VideoItem> videos = new ArrayList<>();

    VideoScanTask(LibraryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected Boolean doInBackground(Void... arg) {
        final File directory = new File(RecorderSettings.getDirectory(adapter.activity));

        // Creates a missing directory. If creation fails, the scan returns false and the list
        // stays as it was.
        if (!directory.exists()) {
            if (!directory.mkdir()) {
                return false;
            }
        }

        // Skips the scan when the directory's modification time equals that of the last scan, so
        // repeated onStart calls do not re-read metadata.
        if (adapter.lastScanModified == directory.lastModified()) {
            return false;
        }

        adapter.lastScanModified = directory.lastModified();

        // Accepts only regular files whose whole name ends in ".mp4". The match is case-sensitive,
        // so ".MP4" files are skipped.
        File[] files = directory.listFiles(new RegexFileFilter(".*[.]mp4$"));

        if (files != null) {
            Arrays.sort(files, new VideoFileComparator(this));

            for (File f : files) {
                // Any exception, such as a null or non-numeric duration in parseLong, drops only
                // that file.
                try {
                    final String title = FileNameUtils.getFileNameWithoutExtension(f.getAbsolutePath());

                    final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(f.getAbsolutePath());
                    } catch (RuntimeException e) {
                        // A file that can't be opened releases the retriever before it is skipped.
                        mediaMetadataRetriever.release();
                        throw e;
                    }

                    String videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                    String videoDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Released before the duration is parsed, so a bad duration string does not
                    // leave the retriever open.
                    mediaMetadataRetriever.release();

                    // convert duration to hours, minutes and seconds
                    long duration = (Long.parseLong(videoDuration) / 1000);
                    String hours, minutes, seconds;

                    // Duration is in milliseconds and is truncated to whole seconds. For example,
                    // 3725400 ms gives 3725 s, which is 1 h with 125 s left, or 2 min 5 s.
                    long hourCount = duration / 3600;
                    // Stays null under one hour, so the short label format is used.
                    hours = hourCount > 0 ? String.valueOf(hourCount) : null;

                    long remains = duration % 3600;

                    minutes = String.valueOf(remains / 60);
                    seconds = String.valueOf(remains % 60);

                    // Pads single digits, e.g. "5" becomes "05". Values of 100 or more stay as
                    // they are.
                    if (minutes.length() < 2) minutes = "0" + minutes;
                    if (seconds.length() < 2) seconds = "0" + seconds;
                    if (hours != null && hours.length() < 2) hours = "0" + hours;

                    videos.add(new VideoItem(f.getAbsolutePath(), title, videoWidth, videoHeight, hours, minutes, seconds));
                }
                catch (Exception e) {
                    // skip files whose metadata can't be read
                }
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        handleScanResult(success);
    }

    protected void handleScanResult(Boolean success) {
        if (success) {
            // The list is swapped in whole, only after every file has been read. Only a replaced
            // list triggers a full refresh; the tip row is part of the count.
            adapter.videos.clear();
            adapter.videos.addAll(videos);
            adapter.notifyDataSetChanged();
        }
    }
}
