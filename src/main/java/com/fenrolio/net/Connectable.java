/*
 * Callbacks for a client connection being accepted and closed; accept returns a boolean, and both
 * may throw any Throwable.
 */
package com.fenrolio.net;

import org.ralledor.tracing.Trace;

public interface Connectable {

	boolean accept(Trace trace, ClientConnection clientConnection) throws Throwable;

	void close(Trace trace, ClientConnection clientConnection) throws Throwable;
}
