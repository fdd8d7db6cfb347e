/*
 * Shows the time lapse picker with the stored setting as the current value; id 202 is routed by
 * SettingsAdapter to saveVideoTimeLapse, which rebinds the video page.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.SingleChoiceDialog;

class TimeLapseClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    final String noUseLabel;

    final String fast1xLabel;

    final String fast3xLabel;

    final String slow1xLabel;

    final String slow3xLabel;

    TimeLapseClickListener(final SettingsAdapter adapter, final String noUseLabel,
            final String fast1xLabel, final String fast3xLabel, final String slow1xLabel,
            final String slow3xLabel) {
        this.adapter = adapter;
        this.noUseLabel = noUseLabel;
        this.fast1xLabel = fast1xLabel;
        this.fast3xLabel = fast3xLabel;
        this.slow1xLabel = slow1xLabel;
        this.slow3xLabel = slow3xLabel;
    }

    @Override
    public void onClick(View v) {
        final String title         = adapter.activity.getString(R.string.settings_video_time_lapse_title);
        final String[] labels      = new String[] { noUseLabel, fast1xLabel, fast3xLabel, slow1xLabel, slow3xLabel };
        // Values follow the label order, not numeric order: no use 0, fast 1x 1, fast 3x 3, slow
        // 1x -1, slow 3x -3, so picking the fourth entry yields -1, which bindVideoSettings shows
        // as slow 1x.
        final int[] values         = new int[]    { 0, 1, 3, -1, -3 };
        SingleChoiceDialog.showSingleChoiceDialog(adapter.activity.getFragmentManager(),
                    202,
                    title, labels, values, adapter.settings.getVideoTimeLapse());

    }
}
