package com.eltetia.oneshotfree.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and sends a local "action-shake_device" broadcast when the
 * ShakeWindow reports a shake.
 */
public final class ShakeDetector {

	private SensorManager sensorManager;
	private Sensor sensor;

	// Stores the recent acceleration samples.
	final ShakeWindow window = new ShakeWindow();

	// Used to listen for sensor events.
	private SensorEventListener sensorListener;

	Context context;

	public ShakeDetector(Context context) {
		super();
		sensorListener = new ShakeListener(this);
		this.context = context;
	}

	// A sample must exceed this acceleration to be considered a shake.
	private static final float SENSITIVITY = 13f;

	/** Returns true if the acceleration of the event exceeds the shake threshold. */
	boolean exceedsShakeThreshold(SensorEvent event) {
		float ax = event.values[0];
		float ay = event.values[1];
		float az = event.values[2];

		// Squared magnitude of the acceleration, compared against the squared threshold.
		float acceleration = ax * ax + ay * ay + az * az;
		// Comparing squares avoids a square root. The threshold is 13 * 13 = 169, so a sample of
		// (10, 8, 3) gives 100 + 64 + 9 = 173 and counts as a shake.
		return acceleration > SENSITIVITY * SENSITIVITY;
	}

	/**
	 * Stops listening for shakes. This may be called as long as
	 * {@link #start(SensorManager)} returned {@code true}
	 */
	public void stop() {
		// A non-null sensor means we are listening, so calling stop twice or before start does
		// nothing.
		if (sensor != null) {
			sensorManager.unregisterListener(sensorListener, sensor);
			sensorManager = null;
			sensor = null;
		}
	}

	/**
	 * Starts listening for shakes on devices with appropriate hardware.
	 * 
	 * @return true if the device supports shake detection.
	 */
	public boolean start(SensorManager sensorManager) {
		// Starting again while listening keeps the first registration and returns true without
		// registering twice.
		if (sensor == null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				this.sensorManager = sensorManager;
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_FASTEST);
			}
			return sensor != null;
		}
		return true;
	}

}
