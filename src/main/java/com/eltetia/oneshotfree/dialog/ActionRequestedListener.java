package com.eltetia.oneshotfree.dialog;

import android.os.Bundle;

/**
 * Implemented by the host activity of an action dialog.
 * Receives the dialog id, the resulting action code (1 positive, -1 negative, 0 neutral)
 * and the optional bundle that was passed when the dialog was shown.
 */
public interface ActionRequestedListener
{
    /**
     * action is 1, -1 or 0. bundle is null when none was given when the dialog was shown.
     */
    void onActionRequested(int dialogId, int action, Bundle bundle);
}
