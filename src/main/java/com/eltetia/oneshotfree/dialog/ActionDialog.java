package com.eltetia.oneshotfree.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Presents an option dialog, where the user can confirm or cancel. A typical usage is dialog for deletion.
 * The user action triggers listener's callback method where an integer code will indicate positive, negative or neutral action
 *
 */
public class ActionDialog extends DialogFragment
{
    /**
     * Set in onAttach; the click listeners reach the host through this field when a button is
     * tapped.
     */
    ActionRequestedListener listener;

    /**
     * Shows action dialog with title and message only. No action is available and no bundle is passed
     * @param dialogId
     * @param fragmentManager
     * @param title
     * @param message
     */
    public static void showActionDialog(int dialogId, FragmentManager fragmentManager, String title, String message)
    {
        // Passes no labels, so no button is added and the listener is never called from this
        // dialog.
        showActionDialog(dialogId, fragmentManager, title, message, null, null, null, null);
    }

    /**
     * Shows action dialog. If positive or negative is null, that action will not be available. No neutral action available.
     * If confirmed, the action code will be +1, and bundle as provided
     * @param dialogId
     * @param fragmentManager
     * @param title
     * @param message
     * @param actionPositive
     * @param actionNegative
     * @param bundle
     */
    public static void showActionDialog(int dialogId,
                                        FragmentManager fragmentManager,
                                        String title,
                                        String message,
                                        String actionPositive,
                                        String actionNegative,
                                        Bundle bundle)
    {
        // The neutral label is passed as null, so only positive and negative buttons can appear.
        showActionDialog(dialogId, fragmentManager, title, message, actionPositive, actionNegative, null, bundle);
    }

    /**
     * Shows action dialog. If positive, negative or neutral is null, that action will not be available.
     * @param dialogId
     * @param fragmentManager
     * @param title
     * @param message
     * @param actionPositive
     * @param actionNegative
     * @param actionNeutral
     * @param bundle
     */
    public static void showActionDialog(int dialogId,
                                        FragmentManager fragmentManager,
                                        String title,
                                        String message,
                                        String actionPositive,
                                        String actionNegative,
                                        String actionNeutral,
                                        Bundle bundle)
    {
        // Values travel as fragment arguments so onCreateDialog can rebuild the dialog when the
        // framework recreates the fragment. The keys must match the ones read in onCreateDialog.
        Bundle args= new Bundle();
        args.putInt("DialogId", dialogId);
        args.putString("Title", title);
        args.putString("Message", message);
        args.putString("ActionPositive", actionPositive);
        args.putString("ActionNegative", actionNegative);
        // A null label here makes onCreateDialog skip that button.
        args.putString("ActionNeutral", actionNeutral);                 // null unless specified
        args.putBundle("Bundle", bundle);

        ActionDialog dialog= new ActionDialog();
        dialog.setArguments(args);

        // Every action dialog uses the same fragment tag.
        dialog.show(fragmentManager, "ActionDialog");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The host activity must implement ActionRequestedListener, or attaching fails.
            listener= (ActionRequestedListener) activity;
        }
        catch(ClassCastException ex)
        {
            // Rethrown as the same exception type, with the activity's description in the message.
            throw new ClassCastException(activity.toString() + " must implement ActionRequestedListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedBundle)
    {
        Bundle bundle= getArguments();

        // Reads 0 if the key is absent.
        final int dialogId= bundle.getInt("DialogId");
        String title= bundle.getString("Title", null);
        String message= bundle.getString("Message", null);
        String actionPositive= bundle.getString("ActionPositive", null);
        String actionNegative= bundle.getString("ActionNegative", null);
        String actionNeutral= bundle.getString("ActionNeutral", null);
        // May be null; it is handed to the callback unchanged.
        final Bundle userBundle= bundle.getBundle("Bundle");

        AlertDialog.Builder alertBuilder= new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);

        // A button is added only for a non-null label. With all labels null the dialog has no
        // buttons.
        if(actionPositive!= null)
            alertBuilder.setPositiveButton(actionPositive, new PositiveClickListener(this, dialogId, userBundle));

        if(actionNegative!= null)
            alertBuilder.setNegativeButton(actionNegative, new NegativeClickListener(this, dialogId, userBundle));

        if(actionNeutral!= null)
            alertBuilder.setNeutralButton(actionNeutral, new NeutralClickListener(this, dialogId, userBundle));

        return alertBuilder.create();
    }
}
