/*
 * Runnable that ScreenRecorder's stop posts to call stop again after a delay.
 */
package com.eltetia.oneshotfree.recorder;

class StopTask implements Runnable {
    final ScreenRecorder recorder;

    StopTask ( ScreenRecorder recorder ) {
        this.recorder = recorder;
    }

    @Override
    public void run ( ) {
        recorder.stop();
    }
}
