/*
 * Stores reported Trace references in a RingBuffer whose capacity is set by the constructor, and
 * counts every report. sample turns them into a TraceHistorySample on demand.
 */
package org.ralledor.metrics;

import java.util.ArrayList;
import java.util.List;

import org.ralledor.collections.RingBuffer;
import org.ralledor.tracing.Trace;

/**
 * Keeps the last N traces reported to it. A trace is read when sampled, not when reported, so one reported
 * just before its close shows its final duration and failure.
 */
public class TraceHistoryMeter {

	private final RingBuffer<Trace> traces;
	/**
	 * Counts every report, including traces the buffer no longer holds.
	 */
	private long total;

	public TraceHistoryMeter(int capacity) {
		this.traces = new RingBuffer<Trace>(new Trace[capacity]);
	}

	public synchronized void update(Trace trace) {
		traces.add(trace);
		total++;
	}

	/**
	 * Synchronised with update, so a sample never overlaps an add. Each trace's duration and
	 * failure are read at this moment.
	 */
	public synchronized TraceHistorySample sample() {
		List<TraceHistorySample.Entry> entries = new ArrayList<TraceHistorySample.Entry>();
		for (Trace trace : traces.getSnapshot()) {
			Throwable throwable = trace.getThrowable();
			entries.add(new TraceHistorySample.Entry(trace.getCategory(), trace.getDurationNs(),
					throwable != null ? throwable.toString() : null));
		}
		return new TraceHistorySample(total, entries, System.currentTimeMillis());
	}

}
