/*
 * Builds share intents for recorded videos, preferring the media store's Uri for the file, and
 * joins a folder, a name and an extension into a path.
 */
package com.eltetia.oneshotfree.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class VideoShareUtils {

    /**
     * ACTION_SEND with the video's Uri as EXTRA_STREAM and as the intent's data. The Uri is the
     * media store's content Uri when it knows the file, else a file Uri.
     */
    public static Intent createShareIntent(ContentResolver contentResolver, String path, String mimeType) {
        // The file Uri is the fallback when the media store has no row for this path or the query
        // returns no cursor.
        Uri uri = Uri.fromFile(new File(path));
        // Matches the path exactly against the DATA column and asks only for the row id.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{path},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // An id of 42 gives EXTERNAL_CONTENT_URI with /42 appended; only the first
                // matching row is used.
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setDataAndType(uri, mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }

    /**
     * directory/name.extension
     */
    public static String buildFilePath(String directory, String name, String extension) {
        // The directory is joined as given, so "dir/" gives "dir//clip.mp4".
        return directory + File.separator + name + "." + extension;
    }
}
