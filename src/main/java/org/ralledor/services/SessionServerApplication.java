/*
 * Sets up session handling at construction from configuration: one SessionManager, one
 * SessionFilter over it, and a public HttpTransport. The same filter instance is added to both the
 * public and private transports, so they share one set of sessions.
 */
package org.ralledor.services;

import org.ralledor.frameworks.CoreEnvironment;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.http.server.HttpTransport;

/**
 * A server application with logged-in users: it owns the public transport (port
 * Transport.public.port, default 8080), the sessions (idle for at most Session.idleTimeoutMinutes, default
 * 480) and the SessionFilter, which it registers on its public and private transports.
 */
public abstract class SessionServerApplication<SESSION extends Session> extends ServerApplication {

	private final HttpTransport publicServer;
	private final SessionManager<SESSION> sessionManager;
	private final SessionFilter sessionFilter;
	/**
	 * One generator serves the whole application, and its SecureRandom is reused for every token.
	 */
	private final TokenGenerator tokenGenerator = new TokenGenerator();

	public SessionServerApplication(String name, CoreEnvironment coreEnvironment, HttpTransport operatorServer) throws Throwable {
		super(name, coreEnvironment, operatorServer);
		long idleTimeoutMinutes = getConfiguration().getLongValue("Session.idleTimeoutMinutes", 480);
		// Converts minutes to milliseconds; the default of 480 gives 28,800,000 ms, which is eight
		// hours.
		this.sessionManager = new SessionManager<SESSION>(idleTimeoutMinutes * 60000L);
		this.sessionFilter = new SessionFilter(sessionManager);
		int port = getConfiguration().getIntegerValue("Transport.public.port", 8080);
		this.publicServer = new HttpTransport("public", getTraceManager(), getLogger("HttpTransport.public"), port);
		publicServer.addFilter(sessionFilter);
		// The filter is added to the private transport as well, so handlers there also need a
		// session token.
		getPrivateTransport().addFilter(sessionFilter);
	}

	/**
	 * The transport for the users; the runner starts it after onStart.
	 */
	public HttpTransport getPublicServer() {
		return publicServer;
	}

	public SessionFilter getSessionFilter() {
		return sessionFilter;
	}

	public SessionManager<SESSION> getSessionManager() {
		return sessionManager;
	}

	/**
	 * A new unguessable session token.
	 */
	public String generateSessionToken() {
		return tokenGenerator.next();
	}

}
