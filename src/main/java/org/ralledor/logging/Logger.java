/*
 * Formats each log line in a StringBuilder and prints it to one PrintStream. Every public log
 * method funnels into write with a level, an optional category, throwable, trace and items. Trace
 * calls take the level from the trace's failure and add the trace's category and duration. The
 * whole line is built before the stream is locked, so formatting never holds the lock.
 */
package org.ralledor.logging;

import java.io.PrintStream;
import java.time.Instant;
import java.util.Objects;

import org.ralledor.tracing.Trace;

/**
 * Writes one line per call: time, level, logger name, category and name=value items, followed by the stack
 * trace of any throwable. Values other than numbers, booleans and null are quoted with quotes, backslashes and
 * line breaks escaped, so a line never splits. Logging never throws: a failure to format or write is dropped.
 */
public class Logger {

	private final String name;
	private final PrintStream out;

	public Logger(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public void log(Throwable throwable) {
		write(Level.ERROR, null, throwable, null);
	}

	public void log(Throwable throwable, String category) {
		write(Level.ERROR, category, throwable, null);
	}

	public void log(Level level, String category, Item... items) {
		write(level, category, null, null, items);
	}

	/**
	 * Logs under the given category with the trace's category, duration and failure; the level is ERROR when
	 * the trace failed and INFO otherwise.
	 */
	public void log(Trace trace, String category, Item... items) {
		Throwable throwable = trace != null ? trace.getThrowable() : null;
		write(throwable != null ? Level.ERROR : Level.INFO, category, throwable, trace, items);
	}

	/**
	 * Same as log(trace, category, items) with the trace's own category.
	 */
	public void log(Trace trace, Item... items) {
		log(trace, trace != null ? trace.getCategory() : null, items);
	}

	private void write(Level level, String category, Throwable throwable, Trace trace, Item... items) {
		try {
			StringBuilder line = new StringBuilder();
			line.append(Instant.now()).append(' ').append(level).append(' ').append(name);
			if (category != null) {
				line.append(' ').append(category);
			}
			if (trace != null) {
				// The trace's category is added as a separate item only when it differs from the
				// line's category, so log(trace, items) does not print it twice.
				if (!Objects.equals(category, trace.getCategory())) {
					append(line, "trace", trace.getCategory());
				}
				// Converts nanoseconds to fractional milliseconds; for example, 1,500,000 ns gives
				// durationMs=1.5.
				append(line, "durationMs", trace.getDurationNs() / 1000000.0);
			}
			if (throwable != null) {
				append(line, "throwable", throwable);
			}
			if (items != null) {
				for (Item item : items) {
					if (item != null) {
						append(line, item.name, item.value);
					}
				}
			}
			// Locking the stream keeps a line and its stack trace together when several threads
			// log to it through this code.
			synchronized (out) {
				out.println(line);
				if (throwable != null) {
					throwable.printStackTrace(out);
				}
			}
		} catch (Throwable t) {
			// Callers log from catch blocks; a broken value or stream must not raise a new failure there.
		}
	}

	private static void append(StringBuilder line, String name, Object value) {
		line.append(' ').append(name).append('=');
		// Numbers, booleans and null print bare, as in count=3 or user=null. Everything else is
		// converted with toString and quoted.
		if (value == null || value instanceof Number || value instanceof Boolean) {
			line.append(value);
			return;
		}
		String text;
		try {
			text = value.toString();
		} catch (Throwable t) {
			// A failing toString is replaced by a placeholder naming the class and the failure, so
			// the remaining items still get written.
			text = "<" + value.getClass().getName() + ".toString() failed: " + t + ">";
		}
		line.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				line.append("\\\"");
				break;
			case '\\':
				line.append("\\\\");
				break;
			case '\n':
				line.append("\\n");
				break;
			case '\r':
				line.append("\\r");
				break;
			default:
				line.append(c);
			}
		}
		line.append('"');
	}

}
