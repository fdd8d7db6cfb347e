/*
 * Receives the name of a tapped directory entry, either a child name or "..".
 */
package com.eltetia.oneshotfree.dialog;

public interface DirectoryEntryListener {

    void onEntrySelected(String selectedEntry);

}
