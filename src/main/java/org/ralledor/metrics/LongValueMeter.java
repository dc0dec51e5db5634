/*
 * Accumulates statistics of long values under the object's lock.
 */
package org.ralledor.metrics;

/**
 * Count, minimum, maximum, total and last of the values reported to it.
 */
public class LongValueMeter {

	private long count;
	private long min;
	private long max;
	private long total;
	private long last;

	public LongValueMeter() {
	}

	public synchronized void update(long value) {
		// count == 0 lets the first value set both min and max; for example, 5 then -2 gives min
		// -2 and max 5.
		if (count == 0 || value < min) {
			min = value;
		}
		if (count == 0 || value > max) {
			max = value;
		}
		count++;
		total += value;
		last = value;
	}

}
