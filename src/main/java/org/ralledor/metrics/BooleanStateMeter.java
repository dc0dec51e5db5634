/*
 * Tracks a boolean and three epoch-millisecond timestamps, all taken from the system clock. Each
 * update runs under the object's lock.
 */
package org.ralledor.metrics;

/**
 * Current state of a yes/no condition with the times (epoch ms) it last changed, was last seen true and was
 * last seen false.
 */
public class BooleanStateMeter {

	private boolean state;
	private long lastChangeMs;
	private long lastTrueMs;
	private long lastFalseMs;

	public BooleanStateMeter(boolean initial) {
		long now = System.currentTimeMillis();
		this.state = initial;
		this.lastChangeMs = now;
		// Only the side that matches the initial state gets a time. The other side stays 0 until
		// it is first reported.
		if (initial) {
			lastTrueMs = now;
		} else {
			lastFalseMs = now;
		}
	}

	public synchronized void update(boolean state) {
		long now = System.currentTimeMillis();
		if (state != this.state) {
			this.state = state;
			lastChangeMs = now;
		}
		if (state) {
			lastTrueMs = now;
		} else {
			lastFalseMs = now;
		}
	}

}
