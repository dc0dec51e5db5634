package org.ralledor.http.server;

import java.io.InputStream;

import org.ralledor.tracing.Trace;

/**
 * Reads a request body into a handler's @ContentParam parameter. A handler's class lists its readers; the
 * body goes to the first one that accepts the request's content type.
 */
public interface ContentReader {

	/**
	 * Whether this reader reads a body of the given content type (null when the request has none) into the
	 * given type.
	 */
	boolean canRead(String contentType, Class<?> type);

	/**
	 * Reads the already decoded body into an instance of the type.
	 */
	Object read(Trace parent, Context context, InputStream in, Class<?> type) throws Throwable;

}
