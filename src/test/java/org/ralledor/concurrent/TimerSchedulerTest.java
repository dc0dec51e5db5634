/*
 * Tests TimerScheduler's delay to the next daily run in the New York zone, including a
 * clocks-forward night. It also checks that a repeating timer keeps firing and reports through its
 * TraceManager when its task throws.
 */
package org.ralledor.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.ralledor.tracing.TraceManager;

class TimerSchedulerTest {

	/**
	 * A fixed zone keeps the daylight-saving cases independent of the machine's zone.
	 */
	private static final ZoneId ZONE = ZoneId.of("America/New_York");

	/**
	 * Takes a local date-time text and the run's offset after midnight in milliseconds.
	 */
	private static long delay(String now, long offsetMs) {
		return TimerScheduler.delayToNextDayRun(ZonedDateTime.of(LocalDateTime.parse(now), ZONE), offsetMs);
	}

	@Test
	void dailyJobRunsAtItsOffsetAfterTheNextLocalMidnight() {
		long hour = Duration.ofHours(1).toMillis();
		// From 23:00, the next midnight is one hour away.
		assertEquals(hour, delay("2026-06-01T23:00:00", 0));
		// a run falling exactly now is the next day's
		assertEquals(24 * hour, delay("2026-06-02T00:00:00", 0));
		// From 05:00, a 6-hour offset falls at 06:00 the same day, one hour away.
		assertEquals(hour, delay("2026-06-02T05:00:00", 6 * hour));
		// the night the clocks go forward has 23 hours
		assertEquals(23 * hour, delay("2026-03-08T00:00:00", 0));
	}

	@Test
	void repeatingTimerKeepsItsScheduleAfterAFailure() throws Exception {
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		TimerScheduler scheduler = new TimerScheduler(new TraceManager(new PrintStream(report, true)));
		// Three firings prove the timer keeps going although every run throws.
		CountDownLatch firings = new CountDownLatch(3);
		try {
			scheduler.schedule("failing", TimeBase.FREE, 0, 20, (trace, task) -> {
				firings.countDown();
				throw new IllegalStateException("boom");
			});
			// Bounded wait, so a stopped timer fails the test instead of hanging it.
			assertTrue(firings.await(5, TimeUnit.SECONDS));
		} finally {
			// Stopped in finally, so the timer does not outlive the test.
			scheduler.stop();
		}
		// The report is what the TraceManager printed to the captured stream.
		assertTrue(report.toString().contains("trace failed: failing"), report.toString());
	}

}
