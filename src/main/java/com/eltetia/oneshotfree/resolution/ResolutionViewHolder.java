package com.eltetia.oneshotfree.resolution;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder for one settings card.
 */
class ResolutionViewHolder extends RecyclerView.ViewHolder {
    public ResolutionViewHolder(View view) {
        super(view);
    }
}
