/*
 * Row click handler that looks up the entry at its bound position and passes it to the adapter's
 * entry listener, if one is set.
 */
package com.eltetia.oneshotfree.dialog;

import android.view.View;

class DirectoryItemClickListener implements View.OnClickListener {

    final DirectoryAdapter adapter;
    final int position;

    DirectoryItemClickListener(DirectoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.entryListener != null) {
            adapter.entryListener.onEntrySelected(adapter.entries[position]);
        }
    }
}
