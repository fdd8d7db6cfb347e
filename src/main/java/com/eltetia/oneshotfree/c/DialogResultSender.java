package com.eltetia.oneshotfree.c;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Results go through LocalBroadcastManager, so only receivers registered with it in this process
 * get them.
 */
public final class DialogResultSender
{
	/**
	 * Broadcasts a single choice dialog result
	 * @param context
	 * @param dialogId
	 * @param selectedValue
	 */
	public static void sendSingleChoiceResult(Context context, int dialogId, int selectedValue)
	{
		// The action string and the extras "id" and "selected_value" must match what receivers
		// read.
		Intent intent= new Intent("action-single-choice-dialog-result");
		intent.putExtra("id", dialogId);
		intent.putExtra("selected_value", selectedValue);
		sendLocalBroadcast(context, intent);
	}
	
	/**
	 * broadcasts multi-choice result
	 * @param context
	 * @param dialogId
	 * @param selected
	 */
	public static void sendMultiChoiceResult(Context context, int dialogId, boolean[] selected)
	{
		Intent intent= new Intent("action-multi-choice-dialog-result");
		intent.putExtra("id", dialogId);
		// The boolean array holds one entry per option, in option order, under the key "result".
		intent.putExtra("result", selected);
		sendLocalBroadcast(context, intent);
	}
			
	
	/**
	 * Broadcasts the intent
	 * @param context A valid context
	 * @param intent  The intent to forward
	 */
	public static void sendLocalBroadcast(Context context, Intent intent)
	{
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
