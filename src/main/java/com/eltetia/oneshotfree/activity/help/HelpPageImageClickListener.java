/*
 * Opens the page's image in a full-screen ImageViewDialog on tap, using the hosting activity's
 * fragment manager and the page's drawable id.
 */
package com.eltetia.oneshotfree.activity.help;

import android.view.View;

import com.eltetia.oneshotfree.dialog.ImageViewDialog;

class HelpPageImageClickListener implements View.OnClickListener {

    final HelpPage page;

    HelpPageImageClickListener(HelpPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        ImageViewDialog.showImageDialog(page.activity.getFragmentManager(), page.imageResId);
    }

}
