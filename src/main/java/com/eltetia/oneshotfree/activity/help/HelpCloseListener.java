/*
 * Left-button click handler that ends the help screen through the activity's skipHelp.
 */
package com.eltetia.oneshotfree.activity.help;

import android.view.View;

class HelpCloseListener implements View.OnClickListener {

    final HelpActivity activity;

    HelpCloseListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.skipHelp();
    }

}
