/*
 * Starts the database example at most once per JVM through ServerApplicationRunner and gives tests
 * its connector. Every test that uses it shares one database, so tests must pick keys that no
 * other test uses, such as cash drawer IDs.
 */
package com.beldara.common.db;

import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.sqldb.Connector;

/**
 * The database example as its main starts it (examples/database.json: free ports, the database "pos" of
 * the in-memory SQL Server stand-in, migrated and with its procedures), once for a test class.
 */
public final class ExampleDatabase {

	private static DatabaseExample example;

	/**
	 * Synchronized so that concurrent callers start the example once; the runner's callback sets
	 * the field, so it stays null only if the callback never ran.
	 */
	public static synchronized DatabaseExample example() throws Throwable {
		if (example == null)
			new ServerApplicationRunner().run(new String[] { "examples/database.json" },
					(coreEnvironment, operatorServer) -> example = new DatabaseExample(coreEnvironment, operatorServer));
		return example;
	}

	public static Connector connector() throws Throwable {
		return example().getConnector();
	}

	/** Adds a cash drawer (no procedure creates one). */
	public static void addCashDrawer(long id, String identifier) throws Throwable {
		connector().executeUpdate(null, null, "INSERT INTO CashDrawers (CashDrawerID, CashDrawerIdentifier) VALUES (?,?)", id, identifier);
	}

}
