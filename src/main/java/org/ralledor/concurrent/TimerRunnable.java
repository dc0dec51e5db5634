/*
 * The TimerTask passed in is the same object that TimerScheduler.schedule returned for this timer.
 */
package org.ralledor.concurrent;

import org.ralledor.tracing.Trace;

/**
 * The work of a timer, run at each firing under the trace of that firing.
 */
@FunctionalInterface
public interface TimerRunnable {

	void run(Trace parent, TimerTask task) throws Throwable;

}
