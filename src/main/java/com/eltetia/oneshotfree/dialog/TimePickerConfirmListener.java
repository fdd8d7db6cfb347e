/*
 * Confirm-button handler that broadcasts the picker's value locally as a time limit in seconds.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.eltetia.oneshotfree.c.DialogResultSender;

class TimePickerConfirmListener implements DialogInterface.OnClickListener {

    final TimePickerDialog dialog;

    TimePickerConfirmListener(TimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent("action-time-limit");
        // For example, a display of 01:30 sends 90, and 00:75 sends 75.
        intent.putExtra("parameter-time-limit", dialog.getTimeInSeconds());
        DialogResultSender.sendLocalBroadcast(dialog.getActivity(), intent);
    }

}
