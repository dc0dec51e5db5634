/*
 * Writes one key to Store twice through DbUtils.writeToStore on the example database, expects the
 * second value to replace the first when read back with a plain query, and expects a call that
 * writes no row to throw with the message "Write failed".
 */
package com.beldara.common.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Connector;

class DbUtilsTest {

	@Test
	void writeToStoreInsertsThenUpdatesAndFailsWhenNeitherWrites() throws Throwable {
		Connector connector = DbUtils.createSqlServerConnector(ExampleDatabase.example(), DatabaseExample.LABEL);
		DbUtils.writeToStore(connector, null, "lastRun", "one");
		DbUtils.writeToStore(connector, null, "lastRun", "two");
		assertEquals("two", connector.executeQuery(null, null, "SELECT [Value] FROM Store WHERE [Key]=?", "lastRun").getRow(0).getVARCHAR("Value"));
		// A 300-character key is the input used to make the call throw.
		Exception failure = assertThrows(Exception.class, () -> DbUtils.writeToStore(connector, null, "k".repeat(300), "v"));
		assertEquals("Write failed", failure.getMessage());
	}

}
