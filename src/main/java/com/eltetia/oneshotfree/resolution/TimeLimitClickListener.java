/*
 * Opens the time picker seeded with the stored limit; unlike the choice dialogs it passes no id,
 * and the adapter applies a new limit through SettingsReceiver's time-limit action.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.dialog.TimePickerDialog;

class TimeLimitClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    TimeLimitClickListener(final SettingsAdapter settingsAdapter) {
        this.adapter = settingsAdapter;
    }

    @Override
    public void onClick(View v) {
        TimePickerDialog.showTimePickerDialog(adapter.activity.getFragmentManager(),
                adapter.settings.getTimeLimit());
    }
}
