/*
 * Handles the Select button of DirectoryDialog.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.Intent;
import android.view.View;

import com.eltetia.oneshotfree.c.DialogResultSender;

class DirectorySelectListener implements View.OnClickListener {

    final DirectoryDialog dialog;

    DirectorySelectListener(DirectoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // If the folder cannot be written, the click is ignored and the dialog stays open.
        if (dialog.currentDir.canWrite()) {
            // Selecting the starting folder again closes the dialog without broadcasting.
            if (!dialog.currentDir.getAbsolutePath().equals(dialog.selectedPath)) {
                Intent intent = new Intent("action-directory-changed");
                intent.putExtra("parameter-directory", dialog.currentDir.getAbsolutePath());
                // The new absolute path is sent as the parameter-directory extra.
                DialogResultSender.sendLocalBroadcast(dialog.getActivity(), intent);
            }
            dialog.dismiss();
        }
    }

}
