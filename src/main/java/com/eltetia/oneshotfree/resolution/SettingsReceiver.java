/*
 * Turns broadcasts into adapter calls: each action's extras are read and passed to the matching
 * SettingsAdapter method, which saves the value and rebinds a page. The action strings must equal
 * those SettingsAdapter puts in its filter, since that filter decides which intents arrive here.
 */
package com.eltetia.oneshotfree.resolution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SettingsReceiver extends BroadcastReceiver {

    final SettingsAdapter adapter;

    SettingsReceiver(final SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Switching on a String throws NullPointerException if the intent has no action; unknown
        // actions fall to default and are ignored.
        switch(action) {
            case ACTION_SINGLE_CHOICE_RESULT:
                // A missing id gives -1, which no case in handleSingleChoiceResult matches, so the
                // result is dropped; a missing value with a known id is saved as -1.
                final int singleChoiceId = intent.getIntExtra(EXTRA_ID, -1);
                final int selectedValue  = intent.getIntExtra(EXTRA_SELECTED_VALUE, -1);
                adapter.handleSingleChoiceResult(singleChoiceId, selectedValue);
                break;
            case ACTION_MULTI_CHOICE_RESULT:
                final int multiChoiceId = intent.getIntExtra(EXTRA_ID, -1);
                // getBooleanArrayExtra yields null when the extra is missing, and saveStopMode
                // needs two entries.
                final boolean[] result  = intent.getBooleanArrayExtra(EXTRA_RESULT);
                adapter.handleMultiChoiceResult(multiChoiceId, result);
                break;
            case ACTION_DIRECTORY_CHANGED:
                final String directory = intent.getStringExtra(EXTRA_DIRECTORY);
                adapter.onDirectoryChanged(directory);
                break;
            case ACTION_TIME_LIMIT:
                // A missing limit arrives as 0.
                final int timeLimit = intent.getIntExtra(EXTRA_TIME_LIMIT, 0);
                adapter.onTimeLimitChanged(timeLimit);
                break;
            default:
                break;
        }
    }

    private static final String ACTION_SINGLE_CHOICE_RESULT = "action-single-choice-dialog-result";

    private static final String ACTION_MULTI_CHOICE_RESULT  = "action-multi-choice-dialog-result";

    private static final String ACTION_DIRECTORY_CHANGED    = "action-directory-changed";

    private static final String ACTION_TIME_LIMIT           = "action-time-limit";

    private static final String EXTRA_DIRECTORY             = "parameter-directory";

    private static final String EXTRA_TIME_LIMIT            = "parameter-time-limit";

    private static final String EXTRA_ID                    = "id";

    private static final String EXTRA_RESULT                = "result";

    private static final String EXTRA_SELECTED_VALUE        = "selected_value";

}
