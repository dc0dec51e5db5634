/*
 * Exercises two clerk actions on player state through the public server and checks each one both
 * in the returned page and by reading the database afterwards. row and insert go straight to the
 * service's connector, and row returns the first result row. One test turns a player's
 * PlayerStateValue off and back on through /record/player/status. The other logs a PIN out of its
 * open game-terminal sessions and records the clerk as the closer, leaving other PINs and already
 * closed sessions alone.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Row;

class PlayerStatusTest {

	private static Row row(String sql, Object... values) throws Throwable {
		// getRow(0) takes the first row; every query here selects by key, so one row is expected.
		return RunningService.start().getConnector().executeQuery(null, null, sql, values).getRow(0);
	}

	private static void insert(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	@Test
	void clerkDeactivatesAndReactivatesAPlayer() throws Throwable {
		// The state starts at 0; the test expects 1 after deactivating and 0 again after
		// reactivating.
		insert("INSERT INTO Players (AccountNumber, FirstName, LastName, PlayerStateValue) VALUES (?,?,?,?)", 7L, "Ann", "Lee", (short) 0);
		RunningService.createUser("dora", "secret", "Clerk");
		String token = RunningService.login("dora", "secret");

		String off = post("/record/player/status", token, form("playerAccountNumber", "7", "active", "false")).body();
		assertTrue(off.contains("playerStateLabel") && off.contains("Deactivated"), off);
		assertEquals(1, row("SELECT PlayerStateValue FROM Players WHERE AccountNumber=?", 7L).getSMALLINT("PlayerStateValue"));

		String on = post("/record/player/status", token, form("playerAccountNumber", "7", "active", "true")).body();
		assertTrue(on.contains("\"Active\""), on);
		assertEquals(0, row("SELECT PlayerStateValue FROM Players WHERE AccountNumber=?", 7L).getSMALLINT("PlayerStateValue"));
	}

	@Test
	void clerkLogsAPinOutOfGameTerminals() throws Throwable {
		// Sessions are opened one minute in the past.
		Timestamp opened = new Timestamp(System.currentTimeMillis() - 60000);
		insert("INSERT INTO Sessions (PlayerAccountNumber, PIN, GameTerminal, Opened) VALUES (?,?,?,?)", 8L, "246810", "T1", opened);
		// T2 has already been closed by cashier 99; the logout must leave its CloseCashierID at
		// 99.
		insert("INSERT INTO Sessions (PlayerAccountNumber, PIN, GameTerminal, Opened, Closed, CloseCashierID) VALUES (?,?,?,?,?,?)", 8L,
				"246810", "T2", opened, opened, 99L);
		// Another PIN's open session on T3 must stay open.
		insert("INSERT INTO Sessions (PlayerAccountNumber, PIN, GameTerminal, Opened) VALUES (?,?,?,?)", 9L, "135790", "T3", opened);
		RunningService.createUser("eli", "secret", "Clerk");
		String token = RunningService.login("eli", "secret");
		long clerk = row("SELECT ID FROM Users WHERE [User]=?", "eli").getBIGINT("ID");

		// The GET page holds a form that posts back to the same path.
		assertTrue(get("/record/player/account/logout/PIN", token).body().contains("/record/player/account/logout/PIN"));
		assertTrue(post("/record/player/account/logout/PIN", token, form("PIN", "246810")).body()
				.contains("PIN is now logged out and can be used to login again."));
		// T1, the PIN's only open session, gets a Closed time and the logged-in clerk's ID.
		Row closed = row("SELECT Closed, CloseCashierID FROM Sessions WHERE GameTerminal=?", "T1");
		assertNotNull(closed.getTIMESTAMP("Closed"));
		assertEquals(clerk, closed.getBIGINT("CloseCashierID"));
		assertEquals(99L, row("SELECT CloseCashierID FROM Sessions WHERE GameTerminal=?", "T2").getBIGINT("CloseCashierID"));
		assertNull(row("SELECT Closed FROM Sessions WHERE GameTerminal=?", "T3").getTIMESTAMP("Closed"));

		// A second logout of the same PIN finds no open session and answers with a different
		// message.
		assertTrue(post("/record/player/account/logout/PIN", token, form("PIN", "246810")).body()
				.contains("PIN is not logged in and can be used to login"));
	}

}
