/*
 * Declares three logging callbacks: two take a trace and a string, one takes a throwable.
 */
package com.beldara.common.tp.net;

import org.ralledor.tracing.Trace;

public interface MessageLogging {
	public void logMessage(Trace trace,String message);
	public void logReply(Trace trace,String message);
	public void logException(Throwable ex);
}
