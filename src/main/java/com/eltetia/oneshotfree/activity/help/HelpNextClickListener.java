/*
 * Right-button click handler that either moves to the next help page or closes help.
 */
package com.eltetia.oneshotfree.activity.help;

import android.view.View;

class HelpNextClickListener implements View.OnClickListener {

    final HelpActivity activity;

    HelpNextClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // count - 1 is the last index: with five pages, pages 0 to 3 advance and page 4 finishes.
        if (activity.pageIndicator.getCurrentPage() < activity.pageIndicator.getCount() - 1) {
            activity.showNextPage();
        } else {
            activity.exitHelp();
        }
    }

}
