/*
 * Static wrappers that add and remove a receiver on the process-local LocalBroadcastManager, where
 * DialogResultSender posts dialog results; the filter's action decides which results arrive.
 */
package com.eltetia.oneshotfree.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class BroadcastRegistrar
{
	public static void unregisterReceiver(Context context, BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
	
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter)
	{
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
	}
}
