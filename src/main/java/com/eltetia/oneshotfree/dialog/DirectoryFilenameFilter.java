/*
 * File-list filter used by DirectoryDialog.reloadEntries that keeps only entries which are
 * themselves directories, so plain files never appear in the picker.
 */
package com.eltetia.oneshotfree.dialog;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryFilenameFilter implements FilenameFilter {

    final DirectoryDialog dialog;

    DirectoryFilenameFilter(DirectoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean accept(File directory, String name) {
        File filteredFile = new File(directory, name);
        return filteredFile.isDirectory();
    }

}
