/*
 * Opens a two-option picker for the audio bit rate when its row is tapped, with the stored rate as
 * the current value; a single-choice result tagged 300 is what
 * SettingsAdapter.handleSingleChoiceResult routes to saveAudioBitRate.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.SingleChoiceDialog;

class AudioBitRateClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    final String kbps384Label;

    final String kbps128Label;

    AudioBitRateClickListener(final SettingsAdapter adapter, final String kbps384Label,
            final String kbps128Label) {
        this.adapter       = adapter;
        this.kbps384Label  = kbps384Label;
        this.kbps128Label  = kbps128Label;
    }

    @Override
    public void onClick(View v) {
        final String title         = adapter.activity.getString(R.string.settings_audio_bit_rate_title);
        final String[] labels      = new String[] { kbps384Label, kbps128Label };
        // Values pair with labels by index, so 384000 goes with the 384 kbps label; both arrays
        // must keep the same order.
        final int[] values         = new int[]    { 384000, 128000 };
        SingleChoiceDialog.showSingleChoiceDialog(adapter.activity.getFragmentManager(),
                    300, title,
                    labels, values, adapter.settings.getAudioBitRate());

    }
}
