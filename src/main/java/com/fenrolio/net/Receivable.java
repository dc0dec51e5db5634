/*
 * Single method for processing a request Context under the given trace.
 */
package com.fenrolio.net;

import org.ralledor.tracing.Trace;

public interface Receivable {

	void process(Trace trace, Context context) throws Throwable;
}
