/*
 * Positive-button listener that does nothing; DirectoryDialog.onStart then sets
 * DirectorySelectListener on that same button.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.DialogInterface;

class DirectoryNoOpClickListener implements DialogInterface.OnClickListener {

    final DirectoryDialog dialog;

    DirectoryNoOpClickListener(DirectoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

    }

}
