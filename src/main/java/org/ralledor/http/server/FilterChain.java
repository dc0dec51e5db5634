/*
 * Each link is immutable and knows its position in the handler's filter list; next either runs the
 * filter at that index with a new chain one further on, or, past the list, invokes the handler.
 */
package org.ralledor.http.server;

import org.ralledor.tracing.Trace;

/**
 * The rest of a request's filters, ending in its handler.
 */
public class FilterChain {

	private final HttpTransport transport;
	private final RequestHandler handler;
	private final int index;

	FilterChain(HttpTransport transport, RequestHandler handler, int index) {
		this.transport = transport;
		this.handler = handler;
		this.index = index;
	}

	/**
	 * Runs the next filter, or the handler after the last one; a handler result that is not a Response comes
	 * back as a 200 Response holding it.
	 */
	public Response<?> next(Trace trace, Context context) throws Throwable {
		// With filters [A, B], chain 0 runs A, A's next runs B, and B's next invokes the handler;
		// a filter that never calls next keeps the handler from running.
		if (index < handler.filters.size()) {
			Filter filter = transport.getFilter(handler.filters.get(index));
			return filter.executeNext(trace, context, new FilterChain(transport, handler, index + 1));
		}
		return handler.invoke(trace, context);
	}

}
