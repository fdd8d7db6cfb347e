/*
 * Opens a single-choice dialog for the video resolution when clicked, with the current setting
 * preselected. The list holds Auto (value 0), every resolution step from the screen's snapped
 * shorter side down to 360, and always 240 last. clampResolution snaps the shorter side, and a
 * fall-through switch adds the steps.
 */
package com.eltetia.oneshotfree.resolution;

import android.view.View;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.dialog.SingleChoiceDialog;
import com.eltetia.oneshotfree.recorder.RecorderSettings;

import java.util.ArrayList;
import java.util.List;

class ResolutionChoiceListener implements View.OnClickListener {
    final SettingsAdapter adapter;
    final String autoOption;
    final String option2160;
    final String option1440;
    final String option1080;
    final String option720;
    final String option480;
    final String option360;
    final String option240;

    ResolutionChoiceListener( SettingsAdapter adapter, String autoOption, String option2160, String option1440, String option1080, String option720, String option480, String option360, String option240 ) {
        this.adapter = adapter;
        this.autoOption = autoOption;
        this.option2160 = option2160;
        this.option1440 = option1440;
        this.option1080 = option1080;
        this.option720 = option720;
        this.option480 = option480;
        this.option360 = option360;
        this.option240 = option240;
    }

    @Override
    public void onClick ( View view ) {
        String title = adapter.activity.getString(R.string.settings_video_resolution_title);
        int minScreenSide = RecorderSettings.clampResolution(RecorderSettings.getMinScreenSide(adapter.activity));
        List<String> items = new ArrayList<>();
        items.add(autoOption);
        List<Integer> values = new ArrayList<>();
        values.add(0);
        // offer every resolution up to the one the screen supports
        switch ( minScreenSide ) {
            // Each case falls through into the ones below it. A 1080 screen lists Auto, 1080, 720,
            // 480, 360 and 240, while a 240 screen matches no case and lists only Auto and 240.
            case 2160:
                items.add(option2160);
                values.add(2160);
            case 1440:
                items.add(option1440);
                values.add(1440);
            case 1080:
                items.add(option1080);
                values.add(1080);
            case 720:
                items.add(option720);
                values.add(720);
            case 480:
                items.add(option480);
                values.add(480);
            case 360:
                items.add(option360);
                values.add(360);
            default:
                break;
        }
        items.add(option240);
        values.add(240);
        String[] titles = new String[items.size()];
        int[] ids = new int[values.size()];

        // Copies the lists into parallel arrays, so index i pairs a title with its resolution
        // value.
        for ( int i = 0, size = items.size(); i < size; i++ ) {
            titles[i] = items.get(i);
            ids[i] = values.get(i);
        }

        // 204 is passed as this dialog's identifier. The ids array holds the values that match the
        // titles.
        SingleChoiceDialog.showSingleChoiceDialog(adapter.activity.getFragmentManager(), 204, title, titles, ids, adapter.settings.getVideoResolution());
    }
}
