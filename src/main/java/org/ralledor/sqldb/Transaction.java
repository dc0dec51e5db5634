/*
 * Ends a transaction once through Accessor.endTransaction, whether by commit or by close, which
 * suits try-with-resources: commit at the end of the block, and any exception before that leaves
 * close to roll back.
 */
package org.ralledor.sqldb;

/**
 * A transaction on the connection of one accessor: every statement the accessor runs until the
 * transaction ends belongs to it. commit() makes the work permanent; closing without a commit
 * rolls it back. Either way the accessor returns to auto-commit.
 */
public class Transaction implements AutoCloseable {

	private final Accessor accessor;
	private final String name;
	private boolean ended;

	Transaction(Accessor accessor, String name) {
		this.accessor = accessor;
		this.name = name;
	}

	public void commit() throws Throwable {
		if (ended) {
			throw new IllegalStateException("Transaction " + name + " has already ended");
		}
		// Set before the call, so if endTransaction fails, the close that try-with-resources runs
		// next does not try to end the transaction again.
		ended = true;
		accessor.endTransaction(this, true);
	}

	@Override
	public void close() throws Exception {
		if (!ended) {
			ended = true;
			accessor.endTransaction(this, false);
		}
	}

	String getName() {
		return name;
	}

}
