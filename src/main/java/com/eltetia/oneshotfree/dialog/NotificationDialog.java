package com.eltetia.oneshotfree.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.eltetia.oneshotfree.R;

/**
 * Presents a notification dialog. This may be from a service or an internal event that does not have to be vetted by the user
 * The host must implement DialogNotificationListener and is notified when the user confirms the dialog.
 */
public class NotificationDialog extends DialogFragment
{
	DialogNotificationListener listener;

	/**
	 * title and message are string resource ids, not text.
	 */
	public static void showNotificationDialog(FragmentManager fragmentManager, int dialogId, int title, int message)
	{
		Bundle args= new Bundle();
		
		args.putInt("dialog-id", dialogId);
		args.putInt("title-id", title);
		args.putInt("message-id", message);
		
		NotificationDialog dialog= new NotificationDialog();
		dialog.setArguments(args);	
		
		dialog.show(fragmentManager, "NotificationDialog");
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// The host activity must implement DialogNotificationListener, or attaching fails.
			listener= (DialogNotificationListener) activity;
		}
		catch(ClassCastException ex)
		{
			throw new ClassCastException(activity.toString() + " must implement DialogNotificationListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle bundle= getArguments();
		final int dialogId= bundle.getInt("dialog-id");
		int titleId= bundle.getInt("title-id");
		int messageId= bundle.getInt("message-id");
		
		
		AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
		
		builder.setTitle(titleId);
		builder.setMessage(messageId);
		// OK is the only button and the only path that notifies the listener. Dismissing another
		// way sends nothing.
		builder.setPositiveButton(R.string.button_ok, new OkClickListener(this, dialogId));
		
		return builder.create();
	}
}
