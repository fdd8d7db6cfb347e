package com.eltetia.oneshotfree.resolution;

import android.support.v7.widget.db;
import android.view.View;

/**
 * Row holder that keeps the row view in its own itemView field.
 */
class ResolutionViewHolder extends db {
    public View itemView;

    public ResolutionViewHolder(View view) {
        super(view);
        this.itemView = view;
    }
}
