/*
 * Plain holder; the adapter looks up each child view again with findViewById at every bind.
 */
package com.eltetia.oneshotfree.library;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class VideoViewHolder extends RecyclerView.ViewHolder {
    public VideoViewHolder(View view) {
        super(view);
    }
}
