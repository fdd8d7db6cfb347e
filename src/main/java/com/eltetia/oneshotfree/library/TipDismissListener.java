/*
 * Dismisses the tip card: clearing adapter.tip shortens the count by one and makes position 0 a
 * video row, so removal of row 0 is announced.
 */
package com.eltetia.oneshotfree.library;

import android.view.View;

class TipDismissListener implements View.OnClickListener {
    final LibraryAdapter adapter;
    
    TipDismissListener(LibraryAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        adapter.tip = null;
        adapter.notifyItemRemoved(0);
    }
}
