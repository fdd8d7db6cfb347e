/*
 * Records each check or uncheck into the shared boolean array by item position;
 * ConfirmClickListener later broadcasts that same array.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final boolean[] checked;
	final MultiChoiceDialog dialog;
	
	MultiChoiceListener(MultiChoiceDialog dialog, boolean[] checked)
	{
		this.dialog= dialog; 
		this.checked= checked;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which, boolean isChecked)
	{
		checked[which]= isChecked;		
	}	
}
