/*
 * Lends JDBC connections from a deque of idle ones. borrow takes the most recently returned
 * connection, checks it when it has sat longer than keepAliveMs, and falls back to connect().
 * release puts a reusable connection back or discards it. The deque is guarded by its own lock,
 * held only while polling or adding, so validation and connecting happen outside the lock, and
 * discard closes connections on the disruptor when there is one.
 */
package org.ralledor.sqldb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;

import org.ralledor.concurrent.Disruptor;
import org.ralledor.logging.Item;
import org.ralledor.logging.Level;
import org.ralledor.logging.Logger;
import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceManager;

/**
 * A pool of connections to one database. openAccessor lends a connection, reusing an idle one when
 * there is one and opening a new one otherwise, so a thread may hold several at once without
 * waiting. Up to poolSize returned connections are kept idle; an idle connection older than the
 * keep-alive time is checked before it is lent again. Connections are closed on the disruptor.
 */
public abstract class Connector {

	/**
	 * An idle connection, paired with the time it was returned to the pool.
	 */
	private static class Idle {
		final Connection connection;
		final long sinceMs;

		Idle(Connection connection, long sinceMs) {
			this.connection = connection;
			this.sinceMs = sinceMs;
		}
	}

	/**
	 * Seconds that Connection.isValid may wait before a stale connection counts as dead.
	 */
	private static final int VALIDATION_TIMEOUT_S = 5;

	private final TraceManager traceManager;
	private final Logger logger;
	private final Disruptor disruptor;
	/**
	 * With a poolSize of 0 or less, nothing is kept and every released connection is closed.
	 */
	private final int poolSize;
	private final long keepAliveMs;
	private final ArrayDeque<Idle> idle = new ArrayDeque<>();

	protected Connector(TraceManager traceManager, Logger logger, Disruptor disruptor, int poolSize, long keepAliveMs) {
		this.traceManager = traceManager;
		this.logger = logger;
		this.disruptor = disruptor;
		this.poolSize = poolSize;
		this.keepAliveMs = keepAliveMs;
	}

	/**
	 * Opens a new connection to the database.
	 */
	protected abstract Connection connect() throws SQLException;

	public Accessor openAccessor(Trace parent) throws Throwable {
		return openAccessor(parent, null);
	}

	/**
	 * The category names the work in traces and may be null.
	 */
	public Accessor openAccessor(Trace parent, String category) throws Throwable {
		// The trace covers only obtaining the connection; without a category it is named
		// openAccessor.
		try (Trace trace = new Trace(traceManager, parent, category != null ? category : "openAccessor")) {
			try {
				return new Accessor(this, borrow());
			} catch (Throwable t) {
				// The failure is recorded on the trace before it propagates to the caller.
				trace.close(t);
				throw t;
			}
		}
	}

	/**
	 * Runs the query on a connection of its own, in auto-commit.
	 */
	public RowSet executeQuery(Trace parent, String category, String sql, Object... params) throws Throwable {
		// try-with-resources closes the accessor on both return and failure.
		try (Accessor accessor = openAccessor(parent, category)) {
			return accessor.executeQuery(parent, category, sql, params);
		}
	}

	/**
	 * Runs the update on a connection of its own, in auto-commit.
	 */
	public int executeUpdate(Trace parent, String category, String sql, Object... params) throws Throwable {
		try (Accessor accessor = openAccessor(parent, category)) {
			return accessor.executeUpdate(parent, category, sql, params);
		}
	}

	private Connection borrow() throws SQLException {
		while (true) {
			Idle entry;
			synchronized (idle) {
				// Only the poll is locked, so the slower isValid check below runs without blocking
				// other borrowers.
				entry = idle.pollFirst();
			}
			if (entry == null) {
				return connect();
			}
			// Example with keepAliveMs of 60000: a connection returned 30 s ago is lent unchecked,
			// while one returned 90 s ago must pass isValid or is discarded, and the next idle one
			// is tried.
			if (System.currentTimeMillis() - entry.sinceMs < keepAliveMs || isValid(entry.connection)) {
				return entry.connection;
			}
			discard(entry.connection);
		}
	}

	/**
	 * Keeps a reusable connection idle while there is room, and closes it otherwise.
	 */
	void release(Connection connection, boolean reusable) {
		if (reusable) {
			synchronized (idle) {
				if (idle.size() < poolSize) {
					// Added to the front, so the freshest connection is lent first and older ones
					// drift to the back.
					idle.addFirst(new Idle(connection, System.currentTimeMillis()));
					return;
				}
			}
		}
		discard(connection);
	}

	private static boolean isValid(Connection connection) {
		try {
			// A SQLException from the check counts as invalid, so borrow drops the connection and
			// moves on.
			return connection.isValid(VALIDATION_TIMEOUT_S);
		} catch (SQLException e) {
			return false;
		}
	}

	private void discard(Connection connection) {
		// Errors from close are swallowed, because the connection has already left the pool.
		Runnable close = () -> {
			try {
				connection.close();
			} catch (Throwable t) {
				// The connection is dropped either way.
			}
		};
		// Without a disruptor, the close runs on the calling thread.
		if (disruptor != null) {
			disruptor.execute(close);
		} else {
			close.run();
		}
	}

	TraceManager getTraceManager() {
		return traceManager;
	}

	/**
	 * Logs a failed statement with its SQL.
	 */
	void failed(String category, String sql, Throwable throwable) {
		// With a null logger, failures are not logged at all.
		if (logger != null) {
			logger.log(Level.ERROR, category, new Item("sql", sql), new Item("failure", throwable));
		}
	}

}
