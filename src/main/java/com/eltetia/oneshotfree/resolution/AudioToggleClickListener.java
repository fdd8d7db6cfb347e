/*
 * Flips the audio checkbox when its whole row is tapped and stores the new state through the
 * adapter, which then rebinds the audio page.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;
import android.widget.CheckBox;

class AudioToggleClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;

    final CheckBox checkBox;

    AudioToggleClickListener(final SettingsAdapter adapter, final CheckBox checkBox) {
        this.adapter = adapter;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.toggle();
        adapter.saveAudioEnabled(checkBox.isChecked());
    }
}
