/*
 * Wraps the CompletableFuture that the scheduler completes. It gives callers a timed wait that
 * reports only whether the work has ended, and a blocking get that unwraps the failure.
 */
package org.ralledor.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The outcome of work started by a MultiTaskScheduler: a result, or the throwable the work ended with.
 */
public class Progress<T> {

	private final CompletableFuture<T> future;

	Progress(CompletableFuture<T> future) {
		this.future = future;
	}

	/**
	 * Waits up to timeoutMs for the work to end, and tells whether it has ended, normally or not.
	 */
	public boolean waitAny(long timeoutMs) throws InterruptedException {
		try {
			// With a timeout of 0 or less this only checks: it returns at once if the work has
			// ended, else it times out.
			future.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			return false;
		} catch (ExecutionException | CancellationException e) {
			// ended with a throwable, which get() rethrows
		}
		return true;
	}

	/**
	 * Waits for the work to end and returns its result, or throws the throwable it ended with.
	 */
	public T get() throws Throwable {
		try {
			// An interrupt while waiting surfaces as InterruptedException.
			return future.get();
		} catch (ExecutionException e) {
			// Throws the task's own throwable, not the ExecutionException wrapper, so callers
			// catch the exception types the work itself throws.
			throw e.getCause();
		}
	}

}
