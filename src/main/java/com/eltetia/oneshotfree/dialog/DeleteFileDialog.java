/*
 * Confirmation dialog for deleting a file. The static helper stores the path in the fragment
 * arguments, and onCreateDialog reads it back to show the file's name without its extension and to
 * attach DeleteFileConfirmListener to the Delete button.
 */
package com.eltetia.oneshotfree.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.util.FileNameUtils;

public class DeleteFileDialog extends DialogFragment {

    public static void showDeleteFileDialog(FragmentManager fragmentManager, String path, boolean isMissing) {
        Bundle arguments = new Bundle();
        // Kept in the arguments rather than in a field, so the path survives when the fragment is
        // recreated.
        arguments.putString("path", path);

        DeleteFileDialog dialog = new DeleteFileDialog();
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, "DialogDeleteFile");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String path = getArguments().getString("path");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.dialog_delete_file_title);
        dialogBuilder.setMessage(String.format(getString(R.string.dialog_delete_file_message), FileNameUtils.getFileNameWithoutExtension(path)));
        dialogBuilder.setPositiveButton(R.string.button_delete, new DeleteFileConfirmListener(this, path));
        // A null listener means Cancel only dismisses the dialog.
        dialogBuilder.setNegativeButton(R.string.button_cancel, null);

        return dialogBuilder.create();
    }

}
