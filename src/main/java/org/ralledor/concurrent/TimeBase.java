package org.ralledor.concurrent;

/**
 * What the offset of a timer counts from.
 */
public enum TimeBase {

	/**
	 * The offset counts from the moment the timer is scheduled; the timer then fires every period, or once
	 * when the period is 0.
	 */
	FREE, 

	/**
	 * The offset counts from local midnight; the timer fires every day at that time.
	 */
	DAY

}
