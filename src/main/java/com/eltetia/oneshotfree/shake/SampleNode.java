package com.eltetia.oneshotfree.shake;

/**
 * A single acceleration sample in the shake window.
 */
class SampleNode {
	/**
	 * Event timestamp in nanoseconds.
	 */
	long timestamp;
	/**
	 * True when this sample exceeded the threshold.
	 */
	boolean shake;

	// Next node in the window or in the pool.
	SampleNode next;
}
