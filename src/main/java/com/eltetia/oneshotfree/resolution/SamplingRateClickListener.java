/*
 * Shows the audio sampling rate picker with the stored rate as the current value; the chosen value
 * is a rate in hertz, and results tagged 301 are routed by SettingsAdapter to
 * saveAudioSamplingRate, which rebinds the audio page.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.SingleChoiceDialog;

class SamplingRateClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    final String hz96000Label;

    final String hz48000Label;

    final String hz44100Label;

    final String hz32000Label;

    final String hz16000Label;

    SamplingRateClickListener(final SettingsAdapter adapter, final String hz96000Label,
            final String hz48000Label, final String hz44100Label, final String hz32000Label,
            final String hz16000Label) {
        this.adapter       = adapter;
        this.hz96000Label  = hz96000Label;
        this.hz48000Label  = hz48000Label;
        this.hz44100Label  = hz44100Label;
        this.hz32000Label  = hz32000Label;
        this.hz16000Label  = hz16000Label;
    }

    @Override
    public void onClick(View v) {
        final String title         = adapter.activity.getString(R.string.settings_audio_sampling_rate_title);
        final String[] labels      = new String[] { hz96000Label, hz48000Label, hz44100Label, hz32000Label, hz16000Label };
        // Rates pair with labels by index, so 44100 goes with hz44100Label; the summary in
        // bindAudioSettings shows the 16000 label for any rate outside this list.
        final int[] values         = new int[]    { 96000, 48000, 44100, 32000, 16000 };
        SingleChoiceDialog.showSingleChoiceDialog(adapter.activity.getFragmentManager(),
                    301, title,
                    labels, values, adapter.settings.getAudioSamplingRate());

    }
}
