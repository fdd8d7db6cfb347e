/*
 * Tells the notification dialog's host activity, through the listener set in onAttach, that the
 * user pressed OK, passing only the dialog id.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener
{
    final NotificationDialog dialog;
    final int dialogId;

    OkClickListener(NotificationDialog dialog, int dialogId)
    {
        this.dialog= dialog;
        this.dialogId= dialogId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        dialog.listener.onDialogNotified(dialogId);
    }
}
