/*
 * Click handler for a card's play button: it asks for an app to view the video file and shows a
 * notification dialog when none can take it.
 */
package com.eltetia.oneshotfree.library;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.NotificationDialog;
import com.eltetia.oneshotfree.model.VideoItem;
import com.eltetia.oneshotfree.d.StoragePaths;
import com.eltetia.oneshotfree.util.IntentUtils;

class PlayClickListener implements View.OnClickListener{
    final LibraryAdapter adapter;
    final VideoItem video;

    PlayClickListener(LibraryAdapter adapter, VideoItem video) {
        this.adapter = adapter;
        this.video = video;
    }

    @Override
    public void onClick(View view) {
        // The raw file path is parsed directly as the data Uri.
        Uri videoUri = Uri.parse(video.path);

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(videoUri, StoragePaths.videoMimeType);

        // Checking first avoids startActivity failing when no installed app matches the view
        // intent and type.
        if (IntentUtils.canHandleIntent(adapter.activity, viewIntent)) {
            adapter.activity.startActivity(viewIntent);
        }
        else {
            NotificationDialog.showNotificationDialog(adapter.activity.getFragmentManager(), 0,
                    R.string.library_video_player_not_found_title, R.string.library_video_player_not_found_message);
        }
    }
}
