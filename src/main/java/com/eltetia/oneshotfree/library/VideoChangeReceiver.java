/*
 * Maps library broadcasts onto the adapter. Rename, new-video and directory changes start a full
 * rescan, which does nothing if the directory's modification time has not changed. A removal drops
 * just the row whose path is in the old-path extra. Intents without an action, or with other
 * actions, are ignored.
 */
package com.eltetia.oneshotfree.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VideoChangeReceiver extends BroadcastReceiver {
    final LibraryAdapter adapter;

    VideoChangeReceiver(LibraryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action != null) {
            switch (action) {
                case "action-video-renamed":
                    adapter.loadVideos();
                    break;

                case "action-video-removed":
                    // If the extra is absent, the path is null; no stored path equals null, so
                    // removeVideo changes nothing.
                    String path = intent.getStringExtra("parameter-old-video-path");
                    adapter.removeVideo(path);
                    break;

                case "action-new-video":
                    adapter.loadVideos();
                    break;

                case "action-directory-changed":
                    adapter.loadVideos();
                    break;
            }
        }
    }
}
