/*
 * Shows the three-option touch indicator picker with the stored code as the current value; id 101
 * routes through SettingsAdapter to saveTouchIndicator, which rebinds the general page.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.SingleChoiceDialog;

class TouchIndicatorClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    final String ignoreLabel;

    final String showLabel;

    final String hideLabel;

    TouchIndicatorClickListener(final SettingsAdapter adapter, final String ignoreLabel,
            final String showLabel, final String hideLabel) {
        this.adapter = adapter;
        this.ignoreLabel = ignoreLabel;
        this.showLabel = showLabel;
        this.hideLabel = hideLabel;
    }

    @Override
    public void onClick(View v) {
        final String title         = adapter.activity.getString(R.string.settings_touch_indicator_title);
        final String[] labels      = new String[] { ignoreLabel, showLabel, hideLabel };
        // Codes follow label order, 0 ignore, 1 show, 2 hide, the same mapping bindGeneralSettings
        // uses for the summary; a stored value outside these shows as ignore.
        final int[] values         = new int[]    { 0, 1, 2 };
        SingleChoiceDialog.showSingleChoiceDialog(adapter.activity.getFragmentManager(),
                    101,
                    title, labels, values, adapter.settings.getTouchIndicator());

    }
}
