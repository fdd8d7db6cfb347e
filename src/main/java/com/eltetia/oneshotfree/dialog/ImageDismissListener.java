/*
 * Closes the ImageViewDialog when its image is tapped.
 */
package com.eltetia.oneshotfree.dialog;

import android.view.View;

class ImageDismissListener implements View.OnClickListener {

    final ImageViewDialog dialog;

    ImageDismissListener(ImageViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
