/*
 * Shows the orientation picker for the video page with the stored orientation as the current
 * value; id 203 is what SettingsAdapter routes to saveVideoOrientation.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.SingleChoiceDialog;

class OrientationClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    final String autoLabel;

    final String landscapeLabel;

    final String portraitLabel;

    OrientationClickListener(final SettingsAdapter adapter, final String autoLabel,
            final String landscapeLabel, final String portraitLabel) {
        this.adapter        = adapter;
        this.autoLabel      = autoLabel;
        this.landscapeLabel = landscapeLabel;
        this.portraitLabel  = portraitLabel;
    }

    @Override
    public void onClick(View v) {
        final String title         = adapter.activity.getString(R.string.settings_video_orientation_title);
        final String[] labels      = new String[] { autoLabel, landscapeLabel, portraitLabel };
        // Codes are not in label order: auto is 0, landscape 2, portrait 1, matching the summary
        // switch in bindVideoSettings, so picking the second entry (landscape) yields 2.
        final int[] values         = new int[]    { 0,
                                                    2,
                                                    1 };
        SingleChoiceDialog.showSingleChoiceDialog(adapter.activity.getFragmentManager(),
                    203,
                    title, labels, values, adapter.settings.getVideoOrientation());

    }
}
