/*
 * Records the start time when built, and on the first close the end time, the outcome and the
 * closed flag; it then hands itself to its TraceManager, which reads the category, parent and
 * throwable. A child made with the parent constructor shares the parent's manager. A null parent
 * there means no manager, and closing then reports to nobody.
 */
package org.ralledor.tracing;

/**
 * A timed operation in a tree of operations. Closing ends it, once: later closes change nothing.
 * A trace without a parent is a root; a child reports to the manager of its parent.
 */
public class Trace implements AutoCloseable {

	private final TraceManager manager;
	private final Trace parent;
	private final String category;
	private final long startNs;
	private long endNs;
	private Throwable throwable;
	private boolean closed;

	public Trace(TraceManager manager, Trace parent, String category) {
		this.manager = manager;
		this.parent = parent;
		this.category = category;
		this.startNs = System.nanoTime();
	}

	public Trace(Trace parent, String category) {
		this(parent != null ? parent.manager : null, parent, category);
	}

	public Trace(TraceManager manager, String category) {
		this(manager, null, category);
	}

	@Override
	public void close() {
		close(null);
	}

	/**
	 * Ends the trace as failed with the given throwable, or as succeeded when it is null.
	 */
	public void close(Throwable throwable) {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			this.endNs = System.nanoTime();
			this.throwable = throwable;
		}
		// The manager is called after the lock is released, and only by the first close, since
		// later closes return inside the block.
		if (manager != null) {
			manager.closed(this);
		}
	}

	/**
	 * Time from creation to close, or to now while the trace is open.
	 */
	public synchronized long getDurationNs() {
		// nanoTime differences measure elapsed time only; startNs means nothing as a clock time.
		return (closed ? endNs : System.nanoTime()) - startNs;
	}

	public Trace getParent() {
		return parent;
	}

	public String getCategory() {
		return category;
	}

	public synchronized Throwable getThrowable() {
		return throwable;
	}

}
