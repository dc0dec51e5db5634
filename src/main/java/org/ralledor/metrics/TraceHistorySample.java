/*
 * Immutable result of TraceHistoryMeter.sample, holding the total and one Entry per kept trace.
 * The list is stored as given.
 */
package org.ralledor.metrics;

import java.util.List;

/**
 * The traces kept by a TraceHistoryMeter at sampledMs (epoch ms), oldest first, each with its category,
 * duration and failure (null when it succeeded), plus the number of traces ever reported. Plain fields, so
 * it serialises field by field.
 */
public class TraceHistorySample {

	static class Entry {

		private final String category;
		private final long durationNs;
		/**
		 * Holds the throwable's toString text, so the sample keeps no reference to the exception
		 * itself.
		 */
		private final String failure;

		Entry(String category, long durationNs, String failure) {
			this.category = category;
			this.durationNs = durationNs;
			this.failure = failure;
		}

	}

	private final long total;
	private final List<Entry> traces;
	private final long sampledMs;

	TraceHistorySample(long total, List<Entry> traces, long sampledMs) {
		this.total = total;
		this.traces = traces;
		this.sampledMs = sampledMs;
	}

}
