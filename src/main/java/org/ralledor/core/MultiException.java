/*
 * Bundles a list of throwables into one exception whose message gives their count and whose
 * getSuppressed returns them in list order.
 */
package org.ralledor.core;

import java.util.List;

/**
 * Carries several failures at once; each one is attached as a suppressed exception.
 */
public class MultiException extends Exception {

	private static final long serialVersionUID = 1L;

	public MultiException(List<Throwable> throwables) {
		super(throwables.size() + " exceptions");
		for (Throwable throwable : throwables) {
			addSuppressed(throwable);
		}
	}

}
