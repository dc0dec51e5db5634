/*
 * Lets work receive the trace that its child traces hang on, and return a result or throw any
 * Throwable.
 */
package org.ralledor.tracing;

/**
 * Work that runs under a parent trace and returns a value.
 */
@FunctionalInterface
public interface TraceCallable<T> {

	T call(Trace parent) throws Throwable;

}
