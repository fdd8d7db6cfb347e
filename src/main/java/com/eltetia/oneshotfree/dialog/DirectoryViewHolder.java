/*
 * Plain view holder that wraps one directory row view for DirectoryAdapter.
 */
package com.eltetia.oneshotfree.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class DirectoryViewHolder extends RecyclerView.ViewHolder {

    public DirectoryViewHolder(View itemView) {
        super(itemView);
    }

}
