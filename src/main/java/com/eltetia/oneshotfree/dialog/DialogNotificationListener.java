package com.eltetia.oneshotfree.dialog;

/**
 * Listens to notification dialogs
 */
public interface DialogNotificationListener
{
    /**
     * Called when OK is tapped, with the id given to showNotificationDialog.
     */
    void onDialogNotified(int dialogId);
}
