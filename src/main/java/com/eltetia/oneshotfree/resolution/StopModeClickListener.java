/*
 * Opens a two-item multi-choice dialog for the optional stop modes, with each item's checked state
 * taken from current settings; id 100 is the one SettingsAdapter.handleMultiChoiceResult sends to
 * saveStopMode.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.MultiChoiceDialog;

class StopModeClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    final String screenOffLabel;

    final String shakeDeviceLabel;

    StopModeClickListener(final SettingsAdapter adapter, final String screenOffLabel, final String shakeDeviceLabel) {
        this.adapter = adapter;
        this.screenOffLabel = screenOffLabel;
        this.shakeDeviceLabel = shakeDeviceLabel;
    }

    @Override
    public void onClick(View v) {
        final String title = adapter.activity.getString(R.string.settings_stop_mode_title);
        final String labels[] = new String[] { screenOffLabel, shakeDeviceLabel };
        // Checked state follows the label order, screen off then shake, which is the order in
        // which saveStopMode reads flags[0] and flags[1].
        final boolean checked[] = new boolean[] {
            adapter.settings.isStopOnScreenOff(), adapter.settings.isStopOnShake()
        };
        MultiChoiceDialog.showMultiChoiceDialog(adapter.activity.getFragmentManager(),
                100, title, labels, checked);

    }
}
