/*
 * HttpTransport keeps one instance per filter class and shares it across all requests and threads,
 * so executeNext gets its per-request data from trace and context rather than from fields.
 */
package org.ralledor.http.server;

import org.ralledor.tracing.Trace;

/**
 * Runs before the handlers whose class or method names it in @Filters. It either answers itself or continues
 * with next.next(trace, context) and returns that answer.
 */
public abstract class Filter {

	public Filter() {
	}

	public abstract Response<?> executeNext(Trace trace, Context context, FilterChain next) throws Throwable;

}
