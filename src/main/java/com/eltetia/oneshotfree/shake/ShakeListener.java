/*
 * Feeds each accelerometer event into the detector's sample window. When the window reports a
 * shake, it clears the window and sends a local broadcast with the shake action.
 */
package com.eltetia.oneshotfree.shake;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.eltetia.oneshotfree.c.DialogResultSender;

class ShakeListener implements SensorEventListener {

	final ShakeDetector detector;

	ShakeListener(ShakeDetector detector) {
		this.detector = detector;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Do nothing.
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		boolean exceedsThreshold = detector.exceedsShakeThreshold(event);
		// Sensor timestamps are in nanoseconds, which matches the window's duration constants.
		long timestamp = event.timestamp;
		detector.window.add(timestamp, exceedsThreshold);
		if (detector.window.isShake()) {
			// Clearing the window first stops the samples that formed this shake from triggering
			// another one.
			detector.window.reset();

			Intent intent = new Intent("action-shake_device");
			DialogResultSender.sendLocalBroadcast(detector.context, intent);
		}
	}
}
