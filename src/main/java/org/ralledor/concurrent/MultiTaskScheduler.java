/*
 * Every task goes through start, which submits a pool job that creates the task's trace, runs the
 * callable and completes a CompletableFuture, then hands that future back inside a Progress. The
 * varargs schedule adapts each runnable to a callable and joins their futures with allOf. The
 * cached pool makes a new thread whenever none is idle, so no task waits in a queue behind a
 * long-running one.
 */
package org.ralledor.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceCallable;
import org.ralledor.tracing.TraceManager;
import org.ralledor.tracing.TraceRunnable;

/**
 * Runs tasks, each on a pooled thread of its own, so tasks may run as long as they like (an accept loop, a
 * connection). Each task runs under a fresh trace named by the category: a child of the given parent, or a
 * root trace of this scheduler's TraceManager when the parent is null. A throwable closes that trace (the
 * TraceManager reports it) and ends the task's Progress. The threads are daemons; stop() interrupts them.
 */
public class MultiTaskScheduler {

	private final TraceManager traceManager;
	private final ExecutorService pool;

	public MultiTaskScheduler(TraceManager traceManager) {
		this.traceManager = traceManager;
		this.pool = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "MultiTaskScheduler");
			thread.setDaemon(true);
			return thread;
		});
	}

	public <T> Progress<T> schedule(Trace parent, String category, TraceCallable<T> callable) {
		return new Progress<>(start(parent, category, callable));
	}

	/**
	 * Starts every runnable on its own thread; the Progress ends when all have ended, with the throwable of
	 * the first that failed if any did.
	 */
	public Progress<Void> schedule(Trace parent, String category, TraceRunnable... runnables) {
		CompletableFuture<?>[] futures = new CompletableFuture<?>[runnables.length];
		for (int i = 0; i < runnables.length; i++) {
			TraceRunnable runnable = runnables[i];
			// The runnable becomes a callable returning null, so both schedule forms share start.
			futures[i] = start(parent, category, trace -> {
				runnable.run(trace);
				return null;
			});
		}
		// allOf over an empty array completes at once, so scheduling no runnables yields a
		// Progress that has already ended.
		return new Progress<>(CompletableFuture.allOf(futures));
	}

	/**
	 * Interrupts the running tasks and refuses new ones.
	 */
	public void stop() {
		// A task that ignores interrupts keeps running; after this call, start's pool.execute
		// throws RejectedExecutionException to the caller of schedule.
		pool.shutdownNow();
	}

	private <T> CompletableFuture<T> start(Trace parent, String category, TraceCallable<T> callable) {
		CompletableFuture<T> future = new CompletableFuture<>();
		pool.execute(() -> {
			// The trace is created on the pool thread, so it exists only once the task has begun
			// to run.
			Trace trace = parent != null ? new Trace(parent, category) : new Trace(traceManager, category);
			try {
				T value = callable.call(trace);
				// The trace is closed before the future completes, so a caller woken through the
				// Progress finds the trace already closed.
				trace.close();
				future.complete(value);
			} catch (Throwable t) {
				trace.close(t);
				future.completeExceptionally(t);
			}
		});
		return future;
	}

}
