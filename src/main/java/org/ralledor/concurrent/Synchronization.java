/*
 * Static helpers that block on an object's monitor. sleep waits a fixed time that a notify can cut
 * short; waitFor and both waitForNoThrow forms share await, which loops over the condition. await
 * checks the condition again after every wakeup, so a spurious wakeup or a notify for some other
 * change costs only one more check. The private constructor keeps the class from being
 * instantiated.
 */
package org.ralledor.concurrent;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.ralledor.tracing.Trace;

/**
 * Waits on the monitor of an object. Each method takes the monitor's lock itself (callers usually already
 * hold it) and releases it while waiting, so whoever changes what a condition reads must notify the monitor.
 */
public final class Synchronization {

	private Synchronization() {
	}

	/**
	 * Waits up to ms on the monitor; a notify of the monitor or an interrupt ends the wait early. An interrupt
	 * is not passed on: it closes a child "Synchronization.sleep" trace of parent with the
	 * InterruptedException instead.
	 */
	public static void sleep(Trace parent, Object monitor, long ms) {
		// Returning here matters: monitor.wait(0) would wait with no limit instead of not at all.
		if (ms <= 0) {
			return;
		}
		try (Trace trace = new Trace(parent, "Synchronization.sleep")) {
			try {
				synchronized (monitor) {
					monitor.wait(ms);
				}
			} catch (InterruptedException e) {
				// The thread's interrupted status stays cleared, since wait cleared it and nothing
				// sets it again.
				trace.close(e);
			}
		}
	}

	/**
	 * Waits on the monitor until the condition holds or timeoutMs has passed; the caller checks again
	 * afterwards if it needs to know which.
	 */
	public static void waitFor(Object monitor, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		await(monitor, condition, timeoutMs);
	}

	/**
	 * Waits on the monitor, without limit, until the condition holds. Returns false when interrupted; the
	 * interrupt is not passed on.
	 */
	public static boolean waitForNoThrow(Object monitor, BooleanSupplier condition) {
		return waitForNoThrow(monitor, condition, Long.MAX_VALUE);
	}

	/**
	 * Waits on the monitor until the condition holds or timeoutMs has passed, and tells whether it holds.
	 * Returns false when interrupted; the interrupt is not passed on.
	 */
	public static boolean waitForNoThrow(Object monitor, BooleanSupplier condition, long timeoutMs) {
		try {
			return await(monitor, condition, timeoutMs);
		} catch (InterruptedException e) {
			// Here too the interrupted status is left cleared, so code further up the stack does
			// not see the interrupt.
			return false;
		}
	}

	private static boolean await(Object monitor, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// toNanos saturates, and remaining is computed from the elapsed time, so Long.MAX_VALUE cannot overflow
		long timeoutNs = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
		// The start time is taken before the lock, so time spent waiting for the monitor counts
		// against the timeout.
		long start = System.nanoTime();
		synchronized (monitor) {
			while (!condition.getAsBoolean()) {
				// Example: with timeoutMs 100 and 30 ms already gone, remainingNs is 70,000,000
				// for the next wait.
				long remainingNs = timeoutNs - (System.nanoTime() - start);
				if (remainingNs <= 0) {
					return false;
				}
				// timedWait releases the monitor while waiting and takes it back before returning,
				// so the condition is always read under the lock.
				TimeUnit.NANOSECONDS.timedWait(monitor, remainingNs);
			}
			return true;
		}
	}

}
