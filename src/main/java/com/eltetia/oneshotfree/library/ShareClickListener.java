/*
 * Click handler for a card's share button: it builds a share intent for the video through
 * VideoShareUtils and wraps it in a chooser titled from resources, so the user always picks a
 * target app.
 */
package com.eltetia.oneshotfree.library;

import android.content.Intent;
import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.model.VideoItem;
import com.eltetia.oneshotfree.d.StoragePaths;
import com.eltetia.oneshotfree.util.VideoShareUtils;

class ShareClickListener implements View.OnClickListener {
    final LibraryAdapter adapter;
    final VideoItem video;

    ShareClickListener(LibraryAdapter adapter, VideoItem video) {
        this.adapter = adapter;
        this.video = video;
    }

    @Override
    public void onClick(View view) {
        final Intent shareIntent = VideoShareUtils.createShareIntent(adapter.activity.getContentResolver(), video.path, StoragePaths.videoMimeType);
        final Intent chooserIntent = Intent.createChooser(shareIntent, adapter.activity.getString(R.string.chooser_share_video));
        adapter.activity.startActivity(chooserIntent);
    }
}
