/*
 * Forwards each received service-state broadcast to the AppActivity it was built with, which
 * applies the state; the receiver keeps nothing but that activity reference.
 */
package com.eltetia.oneshotfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the state broadcasts of AppService and hands them to the activity.
 */
class ServiceStateListener extends BroadcastReceiver {

    final AppActivity activity;

    ServiceStateListener(AppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a state reads as STATE_UNDEFINED.
        activity.setServiceState(intent.getIntExtra(AppService.PARAM_SERVICE_STATE, AppService.STATE_UNDEFINED));
    }
}
