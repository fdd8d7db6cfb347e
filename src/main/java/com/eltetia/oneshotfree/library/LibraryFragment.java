/*
 * Library page: it builds the adapter when attached, lays the cards out in a vertical staggered
 * grid sized to the screen width, and ties the adapter to the lifecycle. A scan starts on each
 * onStart, and change broadcasts are listened to only between onResume and onPause.
 */
package com.eltetia.oneshotfree.library;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetia.oneshotfree.R;

public class LibraryFragment extends Fragment {
    private LibraryAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is built here, before onCreateView, so that it exists when the RecyclerView
        // is given it and when later lifecycle calls reach it.
        adapter = new LibraryAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Resources resources = getResources();
        final int textAreaSize = (
            resources.getDisplayMetrics().widthPixels - (resources.getDimensionPixelSize(R.dimen.page_padding) * 2));

        // Integer division gives the number of minimum-width cards that fit, e.g. a width of 1080
        // less 2 × 16 padding leaves 1048, and 1048 / 300 gives 3 columns.
        int columns = textAreaSize / resources.getDimensionPixelSize(R.dimen.library_card_min_width);

        // A screen narrower than one card would give 0 columns, which the grid cannot use.
        if (columns <= 0) {
            columns = 1;
        }

        final View v = inflater.inflate(R.layout.page_library, container, false);
        final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.library);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.unregisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.registerReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.loadVideos();
    }
}
