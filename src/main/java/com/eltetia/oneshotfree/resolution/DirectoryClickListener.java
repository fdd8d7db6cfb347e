/*
 * Opens the directory picker seeded with the stored directory; the adapter applies a new directory
 * when SettingsReceiver delivers the directory-changed action.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.dialog.DirectoryDialog;

class DirectoryClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    DirectoryClickListener(final SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        DirectoryDialog.showDirectoryDialog(adapter.activity.getFragmentManager(),
                adapter.settings.getDirectory(), false);
    }
}
