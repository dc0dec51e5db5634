/*
 * Keeps a lifetime total and sixty per-second counts, each bucket chosen by the epoch second
 * modulo 60. add writes into the current second's bucket, and sample sums the buckets whose
 * recorded second is still inside the window.
 */
package org.ralledor.metrics;

/**
 * Counts events and their rate per second over the last minute, kept in one-second buckets. When the meter is
 * younger than a minute the rate is over its age, and at least over one second.
 */
public class RateMeter {

	private static final int WINDOW_SECONDS = 60;

	private final long createdMs = System.currentTimeMillis();
	private final long[] bucketCounts = new long[WINDOW_SECONDS];
	private final long[] bucketSeconds = new long[WINDOW_SECONDS];
	private long count;

	public RateMeter() {
	}

	public void increment() {
		add(1);
	}

	public synchronized void add(long count) {
		long second = System.currentTimeMillis() / 1000;
		int bucket = (int) (second % WINDOW_SECONDS);
		// A bucket last used a minute or more ago still holds its old count, so a different second
		// resets it before adding.
		if (bucketSeconds[bucket] != second) {
			bucketSeconds[bucket] = second;
			bucketCounts[bucket] = 0;
		}
		bucketCounts[bucket] += count;
		this.count += count;
	}

	public synchronized RateSample sample() {
		long now = System.currentTimeMillis();
		long second = now / 1000;
		long windowCount = 0;
		for (int i = 0; i < WINDOW_SECONDS; i++) {
			if (second - bucketSeconds[i] < WINDOW_SECONDS) {
				windowCount += bucketCounts[i];
			}
		}
		// The window covers the current partial second plus the previous full ones.
		long windowStartMs = Math.max(createdMs, (second - WINDOW_SECONDS + 1) * 1000);
		// For example, for an old meter sampled at now=100,500 ms, the start is 41,000, giving
		// 59.5 s. A meter created at 99,800 gives 0.7 s, which is raised to 1.
		double seconds = Math.max(now - windowStartMs, 1000) / 1000.0;
		return new RateSample(count, windowCount, windowCount / seconds, now);
	}

}
