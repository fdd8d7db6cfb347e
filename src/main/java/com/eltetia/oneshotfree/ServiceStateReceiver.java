/*
 * Replies to each ACTION_REQUEST_SERVICE_STATE broadcast with the recorder's state, or
 * STATE_UNDEFINED when the service has no recorder. AppService registers it in onCreate and
 * unregisters it in onDestroy, so requests get answers only while the service exists.
 */
package com.eltetia.oneshotfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Answers state requests with the state of the recorder.
 */
class ServiceStateReceiver extends BroadcastReceiver {

    final AppService service;

    ServiceStateReceiver(AppService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            switch (action) {
                case AppService.ACTION_REQUEST_SERVICE_STATE:
                    int state = (service.recorder != null) ? service.recorder.getState() : AppService.STATE_UNDEFINED;
                    service.broadcastServiceState(state);
                    break;
            }
        }
    }
}
