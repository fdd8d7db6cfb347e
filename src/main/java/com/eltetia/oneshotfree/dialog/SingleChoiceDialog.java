/*
 * Shows a list of labels with one preselected, mapping the caller's selected value back to a
 * position so the matching label starts checked. showSingleChoiceDialog stores the title, labels,
 * values and selection in the fragment arguments; onCreateDialog reads them and hands the values
 * to SingleChoiceClickListener, which broadcasts the tapped value. Cancel only closes the dialog
 * and sends nothing.
 */
package com.eltetia.oneshotfree.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.eltetia.oneshotfree.R;

/**
 * Shows a single choice dialog. This will be displayed using a selection index. Clicking on any will dismiss, broadcast.
 */
public class SingleChoiceDialog extends DialogFragment
{
	/*
	 * Gets the index of the value item, or 0 if not found
	 */
	private int indexOfValue(int[] values, int valueToFind)
	{
		int index= 0;
		
		// Linear scan returning the first matching position; with values {10, 20, 30} and 20 it
		// returns 1, while 40 or an empty array falls through to 0, so the first option shows as
		// checked.
		for(; index < values.length; index++)
			if(values[index] == valueToFind)
				return index;
		
		return 0;
	}
	
	
	public static void showSingleChoiceDialog(FragmentManager fragmentManager,
											  int dialogId,
											  String title, 
											  String[] options,
											  int[] values,
											  int selectedValue)
	{
		Bundle args= new Bundle();
		
		args.putInt("id", dialogId);
		args.putString("title", title);
		args.putStringArray("options", options);
		// Must line up with options by position, because the click listener reads values[which].
		args.putIntArray("values", values);
		args.putInt("selected_value", selectedValue);
		
		SingleChoiceDialog dialog= new SingleChoiceDialog();
		dialog.setArguments(args);
		
		dialog.show(fragmentManager, "SingleChoiceDialog");
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
		Bundle bundle= getArguments();
		final int dialogId= bundle.getInt("id");
		String title= bundle.getString("title");
		String[] options= bundle.getStringArray("options");
		int[] values= bundle.getIntArray("values");
		int selectedValue= bundle.getInt("selected_value");
		int selectedIndex= indexOfValue(values, selectedValue);
		
		
		AlertDialog.Builder alertBuilder= new AlertDialog.Builder(getActivity());
		alertBuilder.setTitle(title);
		alertBuilder.setSingleChoiceItems(
                options,
                selectedIndex,
                new SingleChoiceClickListener(this, dialogId, values));
		alertBuilder.setNegativeButton(R.string.button_cancel, null);
		
		
		return alertBuilder.create();
    }
}
