/*
 * Checks that GameTerminalCache loads a terminal together with its location, keeps it after the
 * database row is gone, and answers for terminals without a location or without a row.
 */
package com.beldara.gameDefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Connector;

import com.beldara.common.db.ExampleDatabase;

class GameTerminalCacheTest {

	@Test
	void terminalIsLoadedOnceWithItsLocationAndUnknownOneIsNull() throws Throwable {
		Connector connector = ExampleDatabase.connector();
		connector.executeUpdate(null, null, "INSERT INTO GameTerminals (GameTerminalName, ComputerName) VALUES (?,?)", "Terminal 1", "GT-01");
		connector.executeUpdate(null, null, "INSERT INTO GameTerminals (GameTerminalName, ComputerName) VALUES (?,?)", "Terminal 2", "GT-02");
		// Only terminal 1 gets a Locations row, so terminal 2 has no zone or bank.
		connector.executeUpdate(null, null, "INSERT INTO Locations (GameTerminalID, Zone, Bank) VALUES (?,?,?)", 1L, "North", "B");
		GameTerminalCache cache = new GameTerminalCache(10, connector);
		GameTerminal terminal = cache.get(null, 1L);
		// Name and computer name come from GameTerminals, zone and bank from the Locations row
		// joined by GameTerminalID.
		assertEquals("Terminal 1 GT-01 North B", terminal.name + " " + terminal.computerName + " " + terminal.zone + " " + terminal.bank);
		connector.executeUpdate(null, null, "DELETE FROM GameTerminals WHERE GameTerminalID=?", 1L);
		// Deleting the row and getting the same object shows the terminal was cached.
		assertSame(terminal, cache.get(null, 1L));
		// A terminal without a location is still returned, with a null zone.
		assertNull(cache.get(null, 2L).zone);
		// An ID with no row at all gives null, not a terminal.
		assertNull(cache.get(null, 9L));
	}

}
