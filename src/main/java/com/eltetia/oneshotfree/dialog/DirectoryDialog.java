/*
 * Directory picker dialog that lets the user browse subfolders, starting from a given directory,
 * and choose a writable one. onCreateDialog resolves the starting folder, lists it with
 * reloadEntries and builds the list, path and error views. DirectoryNavigationListener then
 * changes currentDir and refreshes those views, and DirectorySelectListener, put on the positive
 * button in onStart, broadcasts the choice. selectedPath and currentDir are saved across
 * recreation.
 */
package com.eltetia.oneshotfree.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.d.StoragePaths;

import java.io.File;

public class DirectoryDialog extends DialogFragment {

    TextView pathView;
    TextView errorView;

    DirectoryAdapter adapter;

    /**
     * Names shown in the list, with ".." first whenever currentDir has a parent; may be null at a
     * root whose listing fails.
     */
    String[] entries;

    /**
     * Directory the dialog was opened with; the selection is broadcast only when it differs from
     * this.
     */
    String selectedPath;
    File currentDir;

    final void reloadEntries() {
        // Only subdirectories pass the filter, and File.list returns null if the folder cannot be
        // listed.
        String[] entriesWithoutParentFolder = currentDir.list(new DirectoryFilenameFilter(this));

        // Example: a folder with subfolders a and b lists as .., a, b; an empty or unreadable
        // folder lists only ..
        if (currentDir.getParent() != null) {
            if (entriesWithoutParentFolder != null && entriesWithoutParentFolder.length != 0) {
                entries = new String[entriesWithoutParentFolder.length + 1];
                entries[0] = "..";
                System.arraycopy(entriesWithoutParentFolder, 0, entries, 1, entriesWithoutParentFolder.length);
            } else {
                entries = new String[]{".."};
            }
        } else {
            entries = entriesWithoutParentFolder;
        }
    }

    public static void showDirectoryDialog(FragmentManager fragmentManager, String selectedDirectory, boolean isMissing) {
        Bundle arguments = new Bundle();
        arguments.putString("selected-directory", selectedDirectory);

        DirectoryDialog dialog = new DirectoryDialog();
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, "DirectoryDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new dialog reads its starting directory from the arguments; a recreated one resumes at
        // the folder the user had browsed to.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            selectedPath = arguments.getString("selected-directory");
            currentDir = new File(selectedPath);
        } else {
            selectedPath = savedInstanceState.getString("selected-directory");
            currentDir = new File(savedInstanceState.getString("current-directory"));
        }

        // A missing or non-directory start falls back to the app directory, which is created if
        // needed, and then to external storage if creating it fails.
        if (!currentDir.exists() || !currentDir.isDirectory()) {
            currentDir = new File(StoragePaths.appDirectory);
            if (!currentDir.exists() && !currentDir.mkdirs()) {
                currentDir = new File(StoragePaths.externalDirectory);
            }
        }

        reloadEntries();

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the view is handed to the AlertDialog through setView.
        View directoryView = layoutInflater.inflate(R.layout.dialog_directory, null);

        pathView = (TextView) directoryView.findViewById(R.id.dir_path);
        pathView.setText(currentDir.getAbsolutePath());

        errorView = (TextView) directoryView.findViewById(R.id.dir_error);
        // Null clears the error text when the folder is writable.
        errorView.setText(currentDir.canWrite() ?
                null :
                getString(R.string.dialog_select_directory_error_no_permission)
        );

        adapter = new DirectoryAdapter(entries);
        adapter.setEntryListener(new DirectoryNavigationListener(this));

        RecyclerView directoryList = (RecyclerView) directoryView.findViewById(R.id.dir_listing);
        directoryList.setAdapter(adapter);
        directoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        directoryList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.dialog_select_directory_title);
        dialogBuilder.setView(directoryView);
        dialogBuilder.setPositiveButton(R.string.button_select_directory, new DirectoryNoOpClickListener(this));
        dialogBuilder.setNegativeButton(R.string.button_cancel, null);

        return dialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("selected-directory", selectedPath);
        // Read back in onCreateDialog as the folder to reopen at.
        outState.putString("current-directory", currentDir.getAbsolutePath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Replaces the default handler so the dialog stays open while the directory is not writable
            Button selectDirectoryButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            selectDirectoryButton.setOnClickListener(new DirectorySelectListener(this));
        }
    }

}
