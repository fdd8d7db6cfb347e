/*
 * Handles the multi-choice dialog's confirm button by broadcasting the checked array, which
 * MultiChoiceListener has updated in place, under the action-multi-choice-dialog-result action
 * with the dialog id.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.DialogInterface;

import com.eltetia.oneshotfree.c.DialogResultSender;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
	final boolean[] checked;
	final int dialogId;
	final MultiChoiceDialog dialog;
	
	ConfirmClickListener(MultiChoiceDialog dialog, int dialogId, boolean[] checked)
	{
		this.dialog= dialog;
		this.dialogId= dialogId;
		this.checked= checked;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		DialogResultSender.sendMultiChoiceResult(dialog.getActivity(), dialogId, checked);
	}
}
