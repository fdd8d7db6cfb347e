/*
 * Reports an action dialog's negative button to the host activity, through the listener
 * ActionDialog set in onAttach, as action code -1 with the dialog id and the caller's bundle.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

class NegativeClickListener implements DialogInterface.OnClickListener
{
    final Bundle bundle;
    final int dialogId;
    final ActionDialog dialog;

    NegativeClickListener(ActionDialog dialog, int dialogId, Bundle bundle)
    {
        this.dialog= dialog;
        this.dialogId= dialogId;
        this.bundle= bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // returns negative result
        this.dialog.listener.onActionRequested(dialogId, -1, bundle);
    }
}
