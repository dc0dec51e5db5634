/*
 * Keeps sessions in a ConcurrentHashMap keyed by token, with the idle clock held on each Session.
 * getSession checks that clock and renews it on each lookup, and addSession first sweeps out every
 * expired session. expire removes a session only while it is still the mapped value, and only then
 * calls onClose.
 */
package org.ralledor.services;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.ralledor.tracing.Trace;

/**
 * The open sessions by token. A session not looked up for longer than the idle time expires: it is removed
 * and closed when it is next looked up, or when a session is added. Thread-safe.
 */
public class SessionManager<SESSION extends Session> {

	private final ConcurrentHashMap<String, SESSION> sessions = new ConcurrentHashMap<String, SESSION>();
	private final long idleTimeoutMs;

	public SessionManager(long idleTimeoutMs) {
		this.idleTimeoutMs = idleTimeoutMs;
	}

	/**
	 * Adds the session under its token; a session already under that token is replaced and closed.
	 */
	public void addSession(Trace parent, SESSION session) throws Throwable {
		long now = System.currentTimeMillis();
		// Sweeping before storing clears out sessions that are never looked up again, so they do
		// not pile up in the map.
		removeExpired(parent, now);
		// Touched before it is stored, so a lookup on another thread never finds it already
		// expired.
		session.touch(now);
		SESSION previous = sessions.put(session.getToken(), session);
		// Re-adding the same session object leaves it open, and a failure in the replaced
		// session's onClose reaches the caller.
		if (previous != null && previous != session) {
			previous.onClose(parent);
		}
	}

	/**
	 * Removes and closes the session of the token; nothing happens when there is none.
	 */
	public void removeSessionByToken(Trace parent, String token) throws Throwable {
		// ConcurrentHashMap rejects null keys with NullPointerException, so a null token is
		// answered here.
		if (token == null) {
			return;
		}
		SESSION session = sessions.remove(token);
		if (session != null) {
			session.onClose(parent);
		}
	}

	/**
	 * The session of the token, or null when there is none or it has expired; looking a session up keeps it
	 * alive.
	 */
	public SESSION getSession(Trace parent, String token) {
		if (token == null) {
			return null;
		}
		SESSION session = sessions.get(token);
		if (session == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		if (isExpired(session, now)) {
			expire(parent, session);
			return null;
		}
		session.touch(now);
		return session;
	}

	private boolean isExpired(Session session, long now) {
		// The test is strictly greater: with a 60000 ms timeout, a session last seen at 1000 is
		// still live at 61000 and expired at 61001.
		return now - session.getLastAccessed() > idleTimeoutMs;
	}

	private void removeExpired(Trace parent, long now) {
		// The ConcurrentHashMap iterator is weakly consistent, so sessions added or removed during
		// the sweep cause no exception.
		for (Iterator<SESSION> iterator = sessions.values().iterator(); iterator.hasNext();) {
			SESSION session = iterator.next();
			if (isExpired(session, now)) {
				expire(parent, session);
			}
		}
	}

	/**
	 * Removes the session and closes it; a failure of onClose is recorded on a trace and does not stop the
	 * caller.
	 */
	private void expire(Trace parent, SESSION session) {
		// The two-argument remove succeeds only for the mapped instance. So when two threads
		// expire the same session, only one calls onClose, and a newer session under the same
		// token is left alone.
		if (!sessions.remove(session.getToken(), session)) {
			return;
		}
		Trace trace = new Trace(parent, "SessionManager.expire");
		try {
			session.onClose(trace);
			trace.close();
		} catch (Throwable t) {
			trace.close(t);
		}
	}

}
