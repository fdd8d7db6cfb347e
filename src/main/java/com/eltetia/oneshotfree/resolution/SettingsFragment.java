/*
 * Hosts the settings list: the adapter is built when the fragment attaches, installed in a
 * vertical RecyclerView when the view is created, and listens for setting broadcasts only between
 * onStart and onStop.
 */
package com.eltetia.oneshotfree.resolution;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.recorder.RecorderSettings;

public class SettingsFragment extends Fragment {

    private SettingsAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // RecorderSettings gets the application context, while the adapter keeps the activity for
        // strings, dialogs and saves.
        final RecorderSettings settings = new RecorderSettings(getActivity().getApplicationContext());
        adapter = new SettingsAdapter(activity, settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.page_settings, container, false);
        final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.page_settings);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means broadcasts sent while the fragment is
        // stopped are not applied.
        adapter.registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.unregisterReceiver();
    }
}
