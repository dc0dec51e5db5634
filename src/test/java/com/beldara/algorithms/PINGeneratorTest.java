/*
 * Checks PIN regeneration for player 7 by reading the PIN rows back through the same connector.
 * Each test asks for its own connector at the start.
 */
package com.beldara.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.RowSet;
import org.ralledor.sqldb.StandInDatabase;

class PINGeneratorTest {

	private static String statuses(Connector connector) throws Throwable {
		// Statuses are joined in creation order, so when each is one digit, "21" means the first
		// row has Status 2 and the second has Status 1.
		RowSet rows = connector.executeQuery(null, null, "SELECT AccountNumber, Status FROM PIN WHERE PlayerID=? ORDER BY Created", 7L);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			b.append(rows.getRow(i).getSMALLINT("Status"));
		}
		return b.toString();
	}

	@Test
	void regenerateRetiresTheActivePinAndStoresANewOne() throws Throwable {
		Connector connector = StandInDatabase.connector();
		PINGenerator generator = new PINGenerator(connector, 6, 3, 5);
		String first = generator.generate(null, 7, "clerk");
		assertEquals(6, first.length());
		String second = generator.regenerate(null, 7, "clerk");
		assertEquals(6, second.length());
		// After regenerate, the first row has Status 2 and a second row with Status 1 exists.
		assertEquals("21", statuses(connector));
	}

	@Test
	void regenerateWithoutANewPinRollsTheRetirementBack() throws Throwable {
		Connector connector = StandInDatabase.connector();
		new PINGenerator(connector, 6, 3, 5).generate(null, 7, "clerk");
		// A generator built with 0 as its last argument returns null from regenerate, and the
		// table still holds only the first row, at Status 1.
		assertNull(new PINGenerator(connector, 6, 3, 0).regenerate(null, 7, "clerk"));
		assertEquals("1", statuses(connector));
	}

}
