package org.ralledor.services;

import org.ralledor.http.server.Context;
import org.ralledor.http.server.Response;
import org.ralledor.tracing.Trace;

/**
 * Answers a request that the SessionFilter turns away, typically by sending the browser to the login page.
 */
public interface AbnormalSessionHandler {

	/**
	 * The response for a request without a valid session (session is null: no token, an unknown token or an
	 * expired one) or whose session is denied the handler (session is that session).
	 */
	Response<?> onAbnormalSession(Trace trace, Context context, Session session) throws Throwable;

}
