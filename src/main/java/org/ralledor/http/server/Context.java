/*
 * Created per request by HttpTransport.dispatch, whose response may already be wrapped to encode
 * the body. Filters store state objects with addState, and getState later finds them by type for
 * the handler's parameters. Both methods lock the Context, so adds and lookups from different
 * threads see one consistent list.
 */
package org.ralledor.http.server;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request being handled, its response, the handler it was routed to and the state objects filters
 * stored for the handler's @StateParam parameters.
 */
public class Context {

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final RequestHandler requestHandler;
	/**
	 * A list rather than a map by type, so lookups follow insertion order and one object can
	 * satisfy several types.
	 */
	private final List<Object> states = new ArrayList<>();

	public Context(HttpServletRequest request, HttpServletResponse response, RequestHandler requestHandler) {
		this.request = request;
		this.response = response;
		this.requestHandler = requestHandler;
	}

	public HttpServletRequest getHttpServletRequest() {
		return request;
	}

	public HttpServletResponse getHttpServletResponse() {
		return response;
	}

	public RequestHandler getRequestHandler() {
		return requestHandler;
	}

	/**
	 * Stores an object for the handler's @StateParam parameters; null is ignored.
	 */
	public synchronized void addState(Object state) {
		if (state != null) {
			states.add(state);
		}
	}

	/**
	 * The first stored state object assignable to the type, or null.
	 */
	synchronized Object getState(Class<?> type) {
		// The first match wins: with states [an ArrayList, a String], getState(Object.class)
		// returns the ArrayList and getState(CharSequence.class) the String.
		for (Object state : states) {
			if (type.isInstance(state)) {
				return state;
			}
		}
		return null;
	}

}
