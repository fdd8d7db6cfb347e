/*
 * Receives media projection stop callbacks for a ScreenRecorder. Its onStop does nothing.
 */
package com.eltetia.oneshotfree.recorder;

import android.media.projection.MediaProjection;

class ProjectionCallback extends MediaProjection.Callback {

    final ScreenRecorder recorder;

    ProjectionCallback ( ScreenRecorder recorder ) {
        this.recorder = recorder;
    }

    @Override
    public void onStop ( ) {

    }
}
