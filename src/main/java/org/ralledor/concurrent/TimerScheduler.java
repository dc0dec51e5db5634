/*
 * A single-thread scheduled executor only hands due firings to a cached worker pool. There fire
 * runs the work, then plans the next firing through plan, or through planDay for DAY timers. A
 * TimerTask carries the timer's settings and, for a DAY timer, the planned moment, which fire
 * reads to work out the following day. delayToNextDayRun is static and takes now as a parameter,
 * so its calendar arithmetic does not depend on the clock.
 */
package org.ralledor.concurrent;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceManager;

/**
 * Fires named timers. A timer thread hands each firing to a pool, so a slow timer delays no other, and the
 * next firing of a timer is planned when the current one ends, so a timer never overlaps itself. Each firing
 * runs under a fresh trace named after the timer; a throwable closes that trace (its TraceManager reports
 * it) and the timer keeps its schedule. The threads are daemons; stop() ends them.
 */
public class TimerScheduler {

	private final TraceManager traceManager;
	private final ScheduledExecutorService timer;
	private final ExecutorService workers;

	public TimerScheduler(TraceManager traceManager) {
		this.traceManager = traceManager;
		this.timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "TimerScheduler.timer"));
		this.workers = Executors.newCachedThreadPool(r -> daemon(r, "TimerScheduler"));
	}

	/**
	 * FREE: fires offsetMs from now, then every periodMs (start to start, or right after a firing that
	 * took longer), or only once when periodMs is 0. DAY: fires offsetMs after each local midnight, so at
	 * the next such moment and then daily; periodMs is not used.
	 */
	public TimerTask schedule(String name, TimeBase timeBase, long offsetMs, long periodMs, TimerRunnable runnable) {
		TimerTask task = new TimerTask(name, timeBase, offsetMs, periodMs, runnable);
		if (timeBase == TimeBase.DAY) {
			planDay(task, ZonedDateTime.now());
		} else {
			plan(task, offsetMs);
		}
		return task;
	}

	/**
	 * Drops every planned firing and interrupts the firings that are running.
	 */
	public void stop() {
		// The timer stops first: a firing that ends afterwards gets RejectedExecutionException in
		// plan, and its timer ends there.
		timer.shutdownNow();
		workers.shutdownNow();
	}

	/**
	 * The time from now until the first moment strictly after now that lies offsetMs after a midnight of
	 * now's time zone.
	 */
	static long delayToNextDayRun(ZonedDateTime now, long offsetMs) {
		// Starts on a day early enough that its run lies at or before now, then steps forward a
		// day at a time until the run is after now. Example: offsetMs 90,000,000 (25 h) at 10:00
		// floors to 1 day, so the search starts 2 days back. That day gives yesterday 01:00 and
		// the next gives today 01:00, neither after now. Today gives tomorrow 01:00, which is
		// returned as 15 h.
		LocalDate day = now.toLocalDate().minusDays(Math.floorDiv(offsetMs, Duration.ofDays(1).toMillis()) + 1);
		ZonedDateTime run;
		do {
			// A Duration adds elapsed time from the start of the day, so on a day with a
			// daylight-saving change the wall-clock time of the run moves by that change.
			run = day.atStartOfDay(now.getZone()).plus(Duration.ofMillis(offsetMs));
			day = day.plusDays(1);
		} while (!run.isAfter(now));
		// The loop guarantees run is after now, so the result is at least 0 and usually positive.
		return Duration.between(now, run).toMillis();
	}

	private void planDay(TimerTask task, ZonedDateTime from) {
		// whole milliseconds, so that dayRun is exactly the run moment
		from = from.truncatedTo(ChronoUnit.MILLIS);
		// dayRun is set before plan, so the next fire sees the moment this firing was planned for.
		task.dayRun = from.plus(Duration.ofMillis(delayToNextDayRun(from, task.offsetMs)));
		// The delay is measured again from the current time, which covers time spent since from
		// was taken and a from in the future, as when fire passes dayRun.
		plan(task, Duration.between(ZonedDateTime.now(), task.dayRun).toMillis());
	}

	private void plan(TimerTask task, long delayMs) {
		try {
			// Math.max turns a negative delay from a late or overrunning timer into an immediate
			// firing.
			timer.schedule(() -> workers.execute(() -> fire(task)), Math.max(0, delayMs), TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			// stopped: the timer ends here
		}
	}

	private void fire(TimerTask task) {
		// Taken before the run, so the period counts from the start of this firing.
		long startNs = System.nanoTime();
		try (Trace trace = new Trace(traceManager, task.name)) {
			try {
				// The inner catch keeps a throwing runnable from skipping the planning of the next
				// firing below.
				task.runnable.run(trace, task);
			} catch (Throwable t) {
				trace.close(t);
			}
		}
		if (task.timeBase == TimeBase.DAY) {
			// from the planned moment at the earliest, so a firing a little early cannot fire again the same day
			ZonedDateTime now = ZonedDateTime.now();
			planDay(task, now.isAfter(task.dayRun) ? now : task.dayRun);
		} else if (task.periodMs > 0) {
			// Example: periodMs 1000 and a 300 ms firing give a delay of 700 ms; a 1500 ms firing
			// gives -500, which plan turns into 0.
			plan(task, task.periodMs - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs));
		}
	}

	private static Thread daemon(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		return thread;
	}

}
