/*
 * Shows a six-option frame rate picker when the row is tapped, with the stored frame rate as the
 * current value. The labels come from SettingsAdapter.bindVideoSettings, so the dialog and the row
 * summary use the same strings. A result tagged 201 is routed by handleSingleChoiceResult to
 * saveVideoFrameRate, which stores it and rebinds the video page.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.SingleChoiceDialog;

class FrameRateClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    final String label60Fps;

    final String label50Fps;

    final String label48Fps;

    final String label30Fps;

    final String label25Fps;

    final String label24Fps;

    FrameRateClickListener(final SettingsAdapter adapter, final String label60Fps,
            final String label50Fps, final String label48Fps, final String label30Fps,
            final String label25Fps, final String label24Fps) {
        this.adapter      = adapter;
        this.label60Fps   = label60Fps;
        this.label50Fps   = label50Fps;
        this.label48Fps   = label48Fps;
        this.label30Fps   = label30Fps;
        this.label25Fps   = label25Fps;
        this.label24Fps   = label24Fps;
    }

    @Override
    public void onClick(View v) {
        final String title         = adapter.activity.getString(R.string.settings_video_frame_rate_title);
        final String[] labels      = new String[] { label60Fps, label50Fps, label48Fps, label30Fps, label25Fps, label24Fps };
        // Entry i in values is the frame rate for labels[i], e.g. index 3 pairs 30 with
        // label30Fps; keep both arrays in the same order and length.
        final int[] values         = new int[]    { 60,
                                                    50,
                                                    48,
                                                    30,
                                                    25,
                                                    24 };
        SingleChoiceDialog.showSingleChoiceDialog(adapter.activity.getFragmentManager(),
                    201, title, labels,
                    values, adapter.settings.getVideoFrameRate());

    }
}
