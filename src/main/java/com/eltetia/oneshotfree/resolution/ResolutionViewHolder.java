package com.eltetia.oneshotfree.resolution;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder that keeps the row view in its own itemView field.
 */
class ResolutionViewHolder extends RecyclerView.ViewHolder {
    public View itemView;

    public ResolutionViewHolder(View view) {
        super(view);
        this.itemView = view;
    }
}
