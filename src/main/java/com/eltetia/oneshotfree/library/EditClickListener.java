/*
 * Click handler for a library card's edit button: it starts EditActivity with the video's path in
 * the "filepath" extra.
 */
package com.eltetia.oneshotfree.library;

import android.content.Intent;
import android.view.View;

import com.eltetia.oneshotfree.activity.edit.EditActivity;
import com.eltetia.oneshotfree.model.VideoItem;

class EditClickListener implements View.OnClickListener {
    final LibraryAdapter adapter;
    final VideoItem video;

    EditClickListener(LibraryAdapter adapter, VideoItem video) {
        this.adapter = adapter;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        // Videos with no width or height metadata are the ones the adapter labels as corrupted,
        // and clicking edit on them does nothing.
        if (video.width != null && video.height != null) {
            Intent intent = new Intent(adapter.activity, EditActivity.class);
            intent.putExtra("filepath", video.path);

            adapter.activity.startActivity(intent);
        }
    }
}
