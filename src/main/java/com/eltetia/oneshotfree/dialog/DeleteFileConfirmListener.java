/*
 * Positive-button handler for DeleteFileDialog that deletes the file at the given path.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.eltetia.oneshotfree.c.DialogResultSender;

import java.io.File;

class DeleteFileConfirmListener implements DialogInterface.OnClickListener {

    final DeleteFileDialog dialog;
    final String path;

    DeleteFileConfirmListener(DeleteFileDialog dialog, String path) {
        this.dialog = dialog;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        File file = new File(path);
        // The removal is broadcast locally, with the old path as an extra, only when the delete
        // succeeds; a failed delete does nothing visible.
        if (file.delete()) {
            Intent intent = new Intent("action-video-removed");
            intent.putExtra("parameter-old-video-path", path);
            DialogResultSender.sendLocalBroadcast(dialog.getActivity(), intent);
        }
    }

}
