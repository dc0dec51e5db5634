/*
 * Writers are named in @ContentWriters; HttpTransport has the handler pick one by the result's
 * runtime class, then calls write.
 */
package org.ralledor.http.server;

import org.ralledor.tracing.Trace;

/**
 * Writes a handler's result as the response body. A handler's class lists its writers; the result goes to
 * a writer that can write its type.
 */
public interface ContentWriter {

	boolean canWrite(Class<?> type);

	/**
	 * Sets the content type and writes the content to the response.
	 */
	void write(Trace parent, Context context, Object content) throws Throwable;

}
