/*
 * VirtualDisplay callback that holds the ScreenRecorder it serves and overrides none of the base
 * callbacks.
 */
package com.eltetia.oneshotfree.recorder;

import android.hardware.display.VirtualDisplay;

/**
 * Handed to createVirtualDisplay in ScreenRecorder.start.
 */
class DisplayCallback extends VirtualDisplay.Callback {

    final ScreenRecorder recorder;

    DisplayCallback ( ScreenRecorder recorder ) {
        this.recorder = recorder;
    }
}
