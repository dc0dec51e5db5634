/*
 * Base for a logged-in session: it holds an immutable token, user and creation time, plus an idle
 * clock that SessionManager moves forward on each lookup and reads to decide expiry.
 */
package org.ralledor.services;

import org.ralledor.core.NameObject;
import org.ralledor.http.server.Context;
import org.ralledor.tracing.Trace;

/**
 * A logged-in user, found by its token. The SessionManager keeps it until it is removed or stays idle too
 * long, and calls onClose then.
 */
public abstract class Session {

	private final String token;
	private final String user;
	private final long created;
	/**
	 * Volatile because request threads touch it while another thread's addSession may read it
	 * during its expiry sweep.
	 */
	private volatile long lastAccessed;

	public Session(String token, String user) {
		this.token = token;
		this.user = user;
		this.created = System.currentTimeMillis();
		// Starts equal to the creation time, though addSession touches it again when the session
		// is stored.
		this.lastAccessed = created;
	}

	public String getToken() {
		return token;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Creation time in epoch milliseconds.
	 */
	public long getCreated() {
		return created;
	}

	/**
	 * Called once when the session is removed or expires.
	 */
	public abstract void onClose(Trace parent) throws Throwable;

	/**
	 * Whether this session may not call the handler of the request; the SessionFilter asks before every
	 * request. Allows everything unless overridden.
	 */
	public boolean isAccessDenied(Trace parent, Context context) throws Throwable {
		return false;
	}

	/**
	 * Name and value pairs describing the session, for display.
	 */
	public NameObject[] getDisplayItems() {
		// Created is passed as the raw epoch-millisecond long.
		return new NameObject[] { new NameObject("User", user), new NameObject("Created", created) };
	}

	/**
	 * Package-private so that only SessionManager, in the same package, reads and moves the idle
	 * clock.
	 */
	long getLastAccessed() {
		return lastAccessed;
	}

	void touch(long now) {
		lastAccessed = now;
	}

}
