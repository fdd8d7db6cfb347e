/*
 * Turns a tap on a single-choice item into a broadcast of that item's value and the dialog id,
 * then dismisses the dialog.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.DialogInterface;

import com.eltetia.oneshotfree.c.DialogResultSender;

class SingleChoiceClickListener implements DialogInterface.OnClickListener
{
    /**
     * Indexed in step with the options array, so values[which] is the tapped item's value.
     */
    final int[] values;
    final int dialogId;
    final SingleChoiceDialog dialog;

    SingleChoiceClickListener(SingleChoiceDialog dialog, int dialogId, int[]values)
    {
        this.dialog= dialog;
        this.dialogId= dialogId;
        this.values= values;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // broadcasts the value of the clicked item
        DialogResultSender.sendSingleChoiceResult(dialog.getActivity(), dialogId, values[which]);
        // dismiss
        dialog.dismiss();
    }
}
