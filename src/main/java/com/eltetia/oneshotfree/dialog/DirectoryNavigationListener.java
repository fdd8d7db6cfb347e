/*
 * Moves DirectoryDialog into the tapped subfolder or up one level, then refreshes its list, path
 * and write-permission message.
 */
package com.eltetia.oneshotfree.dialog;

import com.eltetia.oneshotfree.R;

import java.io.File;

class DirectoryNavigationListener implements DirectoryEntryListener {

    final DirectoryDialog dialog;

    DirectoryNavigationListener(DirectoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onEntrySelected(String entry) {
        if (entry.equals("..")) {
            // ".." is listed only when a parent exists, so getParentFile has a folder to return
            // here.
            dialog.currentDir = dialog.currentDir.getParentFile();
        } else {
            dialog.currentDir = new File(dialog.currentDir, entry);
        }
        // dialog.entries is rebuilt first, and only then is the new array handed to the adapter.
        dialog.reloadEntries();
        dialog.adapter.setEntries(dialog.entries);
        dialog.pathView.setText(dialog.currentDir.getAbsolutePath());
        dialog.errorView.setText(dialog.currentDir.canWrite() ?
                null :
                dialog.getString(R.string.dialog_select_directory_error_no_permission)
        );
    }

}
