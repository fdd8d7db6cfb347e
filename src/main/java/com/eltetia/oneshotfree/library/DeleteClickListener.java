/*
 * Click handler for a library card's delete button: it opens the delete-file dialog for that
 * card's video path through the adapter's activity, and does not touch the list itself.
 */
package com.eltetia.oneshotfree.library;

import android.view.View;

import com.eltetia.oneshotfree.dialog.DeleteFileDialog;
import com.eltetia.oneshotfree.model.VideoItem;

class DeleteClickListener implements View.OnClickListener {
    final LibraryAdapter adapter;
    final VideoItem video;

    DeleteClickListener(LibraryAdapter adapter, VideoItem video) {
        this.adapter = adapter;
        this.video = video;
    }

    @Override
    public void onClick(View view) {
        DeleteFileDialog.showDeleteFileDialog(adapter.activity.getFragmentManager(), video.path, false);
    }
}
