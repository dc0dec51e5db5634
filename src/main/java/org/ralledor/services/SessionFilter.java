/*
 * Runs before each handler. findSession resolves the token through SessionManager, and the session
 * is then asked whether it may call the handler. Only a request that passes both checks has the
 * session added to its state and goes on down the chain. Looking the token up also renews the
 * session's idle time.
 */
package org.ralledor.services;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.ralledor.http.server.Context;
import org.ralledor.http.server.Filter;
import org.ralledor.http.server.FilterChain;
import org.ralledor.http.server.Response;
import org.ralledor.tracing.Trace;

/**
 * Lets a request through only with a valid session that may call the handler. The token is the X-Token
 * header, else an X-Token cookie. The session is stored in the request state, for @StateParam. Without a
 * valid session the abnormal session handler answers, or 401 when none is set; a session denied the handler
 * gets the handler's answer, or 403.
 */
public class SessionFilter extends Filter {

	private static final String TOKEN_NAME = "X-Token";

	private final SessionManager<?> sessionManager;
	/**
	 * Volatile so that a handler set after startup is seen by request threads.
	 */
	private volatile AbnormalSessionHandler abnormalSessionHandler;

	public SessionFilter(SessionManager<?> sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setAbnormalSessionHandler(AbnormalSessionHandler handler) {
		this.abnormalSessionHandler = handler;
	}

	@Override
	public Response<?> executeNext(Trace trace, Context context, FilterChain next) throws Throwable {
		Session session = findSession(trace, context.getHttpServletRequest());
		// Read once, so both branches of this request use the same handler even if it is replaced
		// meanwhile.
		AbnormalSessionHandler handler = abnormalSessionHandler;
		if (session == null) {
			return handler != null ? handler.onAbnormalSession(trace, context, null) : new Response<Void>(401);
		}
		if (session.isAccessDenied(trace, context)) {
			return handler != null ? handler.onAbnormalSession(trace, context, session) : new Response<Void>(403);
		}
		// State is added only after both checks, so a handler never sees a refused session.
		context.addState(session);
		return next.next(trace, context);
	}

	/**
	 * The session of the header token, else of the first X-Token cookie that names a session.
	 */
	private Session findSession(Trace trace, HttpServletRequest request) {
		// A missing header gives a null token, which getSession answers with null, so the cookies
		// are tried next.
		Session session = sessionManager.getSession(trace, request.getHeader(TOKEN_NAME));
		if (session != null) {
			return session;
		}
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			// Cookies with unknown or expired tokens are skipped; for example, an old X-Token
			// cookie placed before a fresh one does not block the fresh one.
			if (TOKEN_NAME.equals(cookie.getName())) {
				session = sessionManager.getSession(trace, cookie.getValue());
				if (session != null) {
					return session;
				}
			}
		}
		return null;
	}

}
