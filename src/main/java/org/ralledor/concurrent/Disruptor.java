/*
 * Queues tasks on a single-thread executor made in the constructor, so they run one after another
 * in submission order; execute only queues, so its caller returns at once.
 */
package org.ralledor.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named queue of background work, run in order on one daemon thread. Components hand it work
 * that must not hold up their callers, such as closing connections.
 */
public class Disruptor {

	private final ExecutorService executor;

	public Disruptor(String name) {
		this.executor = Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable, "Disruptor." + name);
			// A daemon thread, so work still queued does not keep the JVM from exiting.
			thread.setDaemon(true);
			return thread;
		});
	}

	/**
	 * Queues the task. A task that throws does not stop the tasks after it.
	 */
	public void execute(Runnable task) {
		executor.execute(task);
	}

}
