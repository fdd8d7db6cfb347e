/*
 * Shows the video bit rate picker with nine choices from 50 Mbps down to 1 Mbps, with the stored
 * rate as the current value. The labels come from bindVideoSettings so the summary and dialog
 * share text. A result tagged 200 is routed by SettingsAdapter.handleSingleChoiceResult to
 * saveVideoBitRate, which stores it and rebinds the video page.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.SingleChoiceDialog;

class VideoBitRateClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    final String label50Mbps;

    final String label45Mbps;

    final String label30Mbps;

    final String label15Mbps;

    final String label10Mbps;

    final String label8Mbps;

    final String label5Mbps;

    final String label2_5Mbps;

    final String label1Mbps;

    VideoBitRateClickListener(final SettingsAdapter adapter, final String label50Mbps,
            final String label45Mbps, final String label30Mbps, final String label15Mbps,
            final String label10Mbps, final String label8Mbps, final String label5Mbps,
            final String label2_5Mbps, final String label1Mbps) {
        this.adapter      = adapter;
        this.label50Mbps  = label50Mbps;
        this.label45Mbps  = label45Mbps;
        this.label30Mbps  = label30Mbps;
        this.label15Mbps  = label15Mbps;
        this.label10Mbps  = label10Mbps;
        this.label8Mbps   = label8Mbps;
        this.label5Mbps   = label5Mbps;
        this.label2_5Mbps = label2_5Mbps;
        this.label1Mbps   = label1Mbps;
    }

    @Override
    public void onClick(View v) {
        final String title         = adapter.activity.getString(R.string.settings_video_bit_rate_title);
        final String[] labels      = new String[] { label50Mbps, label45Mbps, label30Mbps, label15Mbps, label10Mbps,
                                                    label8Mbps, label5Mbps, label2_5Mbps, label1Mbps };
        // Rates are in bits per second and pair with labels by index, e.g. index 7 pairs 2500000
        // with label2_5Mbps; both arrays must keep the same order and a length of nine. A stored
        // rate not in this list shows the 1 Mbps summary.
        final int[] values         = new int[]    { 50000000, 45000000,
                                                    30000000, 15000000,
                                                    10000000, 8000000,
                                                    5000000,  2500000,
                                                    1000000 };
        SingleChoiceDialog.showSingleChoiceDialog(adapter.activity.getFragmentManager(),
                    200, title,
                    labels, values, adapter.settings.getVideoBitRate());

    }
}
