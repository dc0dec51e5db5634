/*
 * Immutable result of RateMeter.sample. Its package-private constructor means only code in this
 * package can build one.
 */
package org.ralledor.metrics;

/**
 * Snapshot of a RateMeter: events counted since it was created, events in the last window and their rate
 * per second, taken at sampledMs (epoch ms). Plain fields, so it serialises field by field.
 */
public class RateSample {

	private final long count;
	private final long windowCount;
	/**
	 * The window count divided by the window's length in seconds, which is never less than one.
	 */
	private final double ratePerSecond;
	private final long sampledMs;

	RateSample(long count, long windowCount, double ratePerSecond, long sampledMs) {
		this.count = count;
		this.windowCount = windowCount;
		this.ratePerSecond = ratePerSecond;
		this.sampledMs = sampledMs;
	}

}
