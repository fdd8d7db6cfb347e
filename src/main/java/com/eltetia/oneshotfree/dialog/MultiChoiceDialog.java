package com.eltetia.oneshotfree.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.eltetia.oneshotfree.R;

/**
 * Shows multichoice dialogs. The user can check more than one option in this dialog and of course unchecking what was checked before.
 * The Receiver activity must listen to dialog result broadcast and handle it
 * Tapping outside this dialog or using BACK to destroy it is like canceling it
 */
public class MultiChoiceDialog extends DialogFragment 
{
	/**
	 * options and values must be the same length. values[i] is the initial checked state of
	 * options[i], and the result goes out by local broadcast.
	 */
	public static void showMultiChoiceDialog(	FragmentManager fragmentManager,
												int dialogId,
												String title, 
												String[] options, 
												boolean[] values)
	{
		Bundle args= new Bundle();
		
		args.putInt("id", dialogId);
		args.putString("title", title);
		args.putStringArray("options", options);
		args.putBooleanArray("values", values);
		
		MultiChoiceDialog dialog= new MultiChoiceDialog();
		dialog.setArguments(args);
		
		dialog.show(fragmentManager, "MultiChoiceDialog");
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
		Bundle bundle= getArguments();
		int dialogId= bundle.getInt("id");
		String title= bundle.getString("title");
		String[] options= bundle.getStringArray("options");
		// This one array goes to the builder, the toggle listener and the confirm listener, so
		// confirm sends the toggled state.
		final boolean[] values= bundle.getBooleanArray("values");
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		
		
		alertBuilder.setTitle(title);
		alertBuilder.setMultiChoiceItems(options, values, new MultiChoiceListener(this, values));
		alertBuilder.setPositiveButton(R.string.button_confirm, new ConfirmClickListener(this, dialogId, values));
		// Cancel has no listener, so cancelling dismisses without any broadcast.
		alertBuilder.setNegativeButton(R.string.button_cancel, null);
		
		return alertBuilder.create();
    }
}
