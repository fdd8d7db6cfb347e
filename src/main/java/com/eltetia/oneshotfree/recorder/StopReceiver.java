/*
 * Broadcast receiver that calls stop on its ScreenRecorder for two actions and ignores every other
 * action.
 */
package com.eltetia.oneshotfree.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the recorder when the screen goes off or the device is shaken.
 */
class StopReceiver extends BroadcastReceiver {

    final ScreenRecorder recorder;

    StopReceiver ( ScreenRecorder recorder ) {
        this.recorder = recorder;
    }

    @Override
    public void onReceive ( Context context, Intent intent ) {
        String action = intent.getAction();
        // The constants go first in equals, so a broadcast with no action matches neither and is
        // ignored.
        if ( Intent.ACTION_SCREEN_OFF.equals(action) || "action-shake_device".equals(action) ) {
            recorder.stop();
        }
    }
}
