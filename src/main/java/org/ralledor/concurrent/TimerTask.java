/*
 * Holds a timer's settings, which TimerScheduler reads package-privately. Only dayRun changes:
 * planDay rewrites it before each DAY firing is planned, and fire reads it when the firing ends.
 */
package org.ralledor.concurrent;

import java.time.ZonedDateTime;

/**
 * A timer scheduled by a TimerScheduler, handed to its runnable at each firing.
 */
public class TimerTask {

	final String name;
	final TimeBase timeBase;
	final long offsetMs;
	final long periodMs;
	final TimerRunnable runnable;

	/**
	 * For a DAY timer, the moment its next firing is planned for.
	 */
	ZonedDateTime dayRun;

	TimerTask(String name, TimeBase timeBase, long offsetMs, long periodMs, TimerRunnable runnable) {
		this.name = name;
		this.timeBase = timeBase;
		this.offsetMs = offsetMs;
		this.periodMs = periodMs;
		this.runnable = runnable;
	}

}
