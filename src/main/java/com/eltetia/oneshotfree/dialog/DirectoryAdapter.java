/*
 * RecyclerView adapter that lists directory entry names as single TextViews. Each bound row gets a
 * click listener that reports the entry at its position to the adapter's DirectoryEntryListener.
 */
package com.eltetia.oneshotfree.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetia.oneshotfree.R;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryViewHolder> {

    /**
     * May be null, because File.list can return null; getItemCount reports that as zero rows.
     */
    String[] entries;

    DirectoryEntryListener entryListener;

    DirectoryAdapter(String[] entries) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.length : 0;
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createEntryViewHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder viewHolder, int position) {
        bindEntry(viewHolder, position);
    }

    public void setEntryListener(DirectoryEntryListener listener) {
        this.entryListener = listener;
    }

    public void bindEntry(DirectoryViewHolder viewHolder, int position) {
        // Assumes the root view of dialog_directory_item is a TextView.
        TextView textView = (TextView) viewHolder.itemView;
        textView.setText(entries[position]);
        // A fresh listener on each bind ties the click to this row's current position.
        textView.setOnClickListener(new DirectoryItemClickListener(this, position));
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        // The entries are replaced as a whole, so every row is refreshed.
        notifyDataSetChanged();
    }

    public DirectoryViewHolder createEntryViewHolder(ViewGroup viewGroup, int position) {
        Context context = viewGroup.getContext();

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View pathView = layoutInflater.inflate(R.layout.dialog_directory_item, viewGroup, false);

        return new DirectoryViewHolder(pathView);
    }

}
