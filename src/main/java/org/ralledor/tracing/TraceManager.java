/*
 * Ignores traces that closed without a throwable, and prints each failed one with its stack trace
 * to one stream.
 */
package org.ralledor.tracing;

import java.io.PrintStream;

/**
 * Receives every trace that closes under it and reports the failed ones, with the path of categories that
 * led to them.
 */
public class TraceManager {

	private final PrintStream out;

	public TraceManager(PrintStream out) {
		this.out = out;
	}

	void closed(Trace trace) {
		Throwable throwable = trace.getThrowable();
		if (throwable == null) {
			return;
		}
		StringBuilder path = new StringBuilder(String.valueOf(trace.getCategory()));
		// Walks up to the root, putting each category in front: root api, child db and grandchild
		// query give api/db/query.
		for (Trace parent = trace.getParent(); parent != null; parent = parent.getParent()) {
			path.insert(0, parent.getCategory() + "/");
		}
		// Locking the stream keeps a report's two parts together among writers that also lock it.
		// The duration is truncated to whole milliseconds.
		synchronized (out) {
			out.println("trace failed: " + path + " after " + trace.getDurationNs() / 1000000 + " ms");
			throwable.printStackTrace(out);
		}
	}

}
