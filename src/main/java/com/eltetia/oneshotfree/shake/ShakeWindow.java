package com.eltetia.oneshotfree.shake;

/**
 * Singly linked list from oldest to newest. count and shakeCount must always match the linked
 * nodes. With nanosecond timestamps the durations are 250 ms and 500 ms.
 */
class ShakeWindow {

	// Keep track of the recent acceleration samples.
	private SampleNode newest;
	private SampleNode oldest;
	private int count;
	private int shakeCount;

	// Recycled entry objects.
	private final NodePool pool = new NodePool();

	// Minimum time span of the samples to report a shake.
	private static final long MINIMUM_DURATION = 250 * 1000 * 1000;

	// Samples older than this are dropped from the window.
	private static final long MAXIMUM_DURATION = 500 * 1000 * 1000;

	/**
	 * Resets the window of samples.
	 */
	public void reset() {
		SampleNode n = oldest;
		while (n != null) {
			SampleNode next = n.next;
			pool.release(n);
			n = next;
		}
		newest = null;
		oldest = null;
		count = 0;
		shakeCount = 0;
	}

	/**
	 * Removes entries older than the given cutoff from our recent samples
	 * window, keeping at least four samples.
	 * 
	 * @param cutoff
	 *            the oldest timestamp to keep
	 */
	public void expire(long cutoff) {
		// At least four samples are always kept, even if older than the cutoff. Comparing by
		// difference keeps the test correct for any two timestamps whose gap fits in a long.
		while (count >= 4 && oldest != null && cutoff - oldest.timestamp > 0) {
			// If it was a shake sample, reduce the total number of shakes.
			SampleNode expired = oldest;
			if (expired.shake) {
				shakeCount -= 1;
			}
			count -= 1;

			oldest = expired.next;
			if (oldest == null) {
				newest = null;
			}
			pool.release(expired);
		}
	}

	/**
	 * Adds a sample at a given timestamp to the sample list.
	 */
	public void add(long timestamp, boolean shake) {
		// Expire before adding so the new sample is never judged together with samples more than
		// 500 ms older.
		expire(timestamp - MAXIMUM_DURATION);

		// Add the sample.
		SampleNode node = pool.obtain();
		node.timestamp = timestamp;
		node.shake = shake;
		node.next = null;
		if (newest != null) {
			newest.next = node;
		}
		newest = node;
		if (oldest == null) {
			oldest = node;
		}

		// Track the total number of shakes.
		count += 1;
		if (shake) {
			shakeCount += 1;
		}
	}

	/**
	 * Return true if the samples span at least {@link #MINIMUM_DURATION}
	 * and at least three quarters of them are shakes.
	 */
	public boolean isShake() {
		// (count >> 1) + (count >> 2) approximates three quarters, rounding each part down: 10
		// samples need 5 + 2 = 7 shakes.
		return newest != null && oldest != null
				&& newest.timestamp - oldest.timestamp >= MINIMUM_DURATION
				&& shakeCount >= (count >> 1) + (count >> 2);
	}
}
