/*
 * Orders recording files newest first for sorting.
 */
package com.eltetia.oneshotfree.library;

import java.io.File;
import java.util.Comparator;

/**
 * Puts the newest recording first, by last-modified time.
 */
class VideoFileComparator implements Comparator<File> {
    final VideoScanTask task;

    VideoFileComparator(VideoScanTask task) {
        this.task = task;
    }

    @Override
    public int compare(File first, File second) {
        // The arguments are swapped so larger times come first: a file modified at 2000 ms sorts
        // before one modified at 1000 ms.
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
