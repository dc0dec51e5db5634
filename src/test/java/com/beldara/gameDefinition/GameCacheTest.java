/*
 * Checks that GameCache reads a game from the database the first time and afterwards answers from
 * its own store.
 */
package com.beldara.gameDefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.StandInDatabase;

class GameCacheTest {

	@Test
	void gameIsLoadedOnceFromTheDatabase() throws Throwable {
		Connector connector = StandInDatabase.connector();
		// The payout percentage is inserted as the string 92.5 and must come back as the double
		// 92.5.
		connector.executeUpdate(null, null, "INSERT INTO Games (GameName, Abbreviation, PayoutPercentage) VALUES (?,?,?)", "Lucky", "LUX", "92.5");
		GameCache cache = new GameCache(10, connector);
		// The first inserted row is fetched as ID 1.
		Game game = cache.get(null, 1L);
		assertEquals("Lucky", game.name);
		assertEquals(92.5, game.payoutPercentage);
		connector.executeUpdate(null, null, "DELETE FROM Games");
		// The row is gone, so returning the same object proves the second get did not read the
		// database.
		assertSame(game, cache.get(null, 1L));
	}

}
