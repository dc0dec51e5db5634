/*
 * Starts the service and checks its start-up work: the time zone comes from the configuration and
 * is also stored in the key-value store, and the role, product type and player transaction type
 * value tables are filled.
 */
package com.beldara.copos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.RowSet;

class StartUpTest {

	@Test
	void startWritesTheEnumTablesAndTakesTheTimeZoneFromTheConfiguration() throws Throwable {
		Service service = RunningService.start();
		assertEquals("America/Chicago", service.getTimeZone().getID());
		assertEquals("America/Chicago", service.getKeyValueStore().read(null, "TimeZone"));
		RowSet roles = service.getConnector().executeQuery(null, null, "SELECT [Name] FROM RoleValues ORDER BY [Value]");
		assertEquals(8, roles.size());
		// Ordered by Value, the eighth role (index 7) must be Clerk.
		assertEquals("Clerk", roles.getRow(7).getVARCHAR("Name"));
		assertEquals(2, service.getConnector().executeQuery(null, null, "SELECT * FROM ProductTypeValues").size());
		assertEquals(14, service.getConnector().executeQuery(null, null, "SELECT * FROM PlayerTransactionTypeValues").size());
	}

}
