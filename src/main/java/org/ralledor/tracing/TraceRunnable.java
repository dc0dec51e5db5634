/*
 * Like TraceCallable, for work that takes its parent trace, returns nothing and may throw any
 * Throwable.
 */
package org.ralledor.tracing;

/**
 * Work that runs under a parent trace.
 */
@FunctionalInterface
public interface TraceRunnable {

	void run(Trace parent) throws Throwable;

}
