package com.eltetia.oneshotfree.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class DirectoryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Refers to the same view as the inherited itemView.
     */
    public View itemView;

    public DirectoryViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

}
