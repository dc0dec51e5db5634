/*
 * Drives the running service over HTTP as a logged-in clerk to check player lookups by name, by
 * partial PIN and by exact PIN, and the account page with its quick PIN lookup. The @BeforeAll
 * method seeds five players, each with a balance row and an active PIN, adds a retired PIN for
 * account 1, then creates the clerk whose token every request carries. Name lookups pass through
 * byName, which unescapes the remoting reply so assertions can match markup such as
 * playerAccountNumber=1. All tests share these rows, so the test that adds its own player uses
 * account 6 to stay clear of 1 to 5.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClerkPlayerLookupTest {

	/**
	 * Set once in players() before any test runs; every lookup request is sent with it.
	 */
	private static String token;

	@BeforeAll
	static void players() throws Throwable {
		player(1, "Ann", "Lee", 0, "123456");
		player(2, "Joann", "Parker", 1, "555123");
		// Account 3's state 2 is what the name test relies on when it expects Annis listed without
		// a select link.
		player(3, "Bob", "Annis", 2, "777001");
		player(4, "Lee", "Hanna", 0, "880088");
		player(5, "Leela", "Ross", 0, "404040");
		// Created and Retired both lie at the epoch, so this second PIN of account 1 is retired;
		// the exact-PIN test expects it to be refused even though its account exists.
		RunningService.start().getConnector().executeUpdate(null, null,
				"INSERT INTO PINs (PIN, PlayerAccountNumber, Created, Retired) VALUES (?,?,?,?)", "999123", 1L,
				new Timestamp(0), new Timestamp(1000));
		RunningService.createUser("cleo", "secret", "Clerk");
		token = RunningService.login("cleo", "secret");
	}

	/**
	 * Gives the player a Tulsa address, balances of 1200 cashable, 300 non-cashable and 2500
	 * bingo, and a PIN with no Retired time, so it counts as active. The account-page test looks
	 * for 1,500 and 25.00, which are 1200 + 300 and 2500 / 100.
	 */
	private static void player(long account, String first, String last, int state, String pin) throws Throwable {
		var connector = RunningService.start().getConnector();
		connector.executeUpdate(null, null,
				"INSERT INTO Players (AccountNumber, FirstName, LastName, City, PlayerStateValue, Created) VALUES (?,?,?,?,?,?)", account,
				first, last, "Tulsa", (short) state, new Timestamp(System.currentTimeMillis()));
		connector.executeUpdate(null, null,
				"INSERT INTO Balances (PlayerAccountNumber, CashableCashBalance, NonCashableCashBalance, BingoBalance) VALUES (?,?,?,?)",
				account, 1200L, 300L, 2500L);
		connector.executeUpdate(null, null, "INSERT INTO PINs (PIN, PlayerAccountNumber, Created) VALUES (?,?,?)", pin, account,
				new Timestamp(System.currentTimeMillis()));
	}

	private static String byName(String name) throws Throwable {
		return html(post("/record/player/account/lookup/name", token, form("name", name)).body());
	}

	private static String html(String remoting) {
		return remoting.replace("\\u003c", "<").replace("\\u003e", ">").replace("\\u003d", "=");
	}

	@Test
	void findsPlayersByNameWithSelectLinksExceptForBannedPlayers() throws Throwable {
		assertTrue(get("/record/player/account/lookup", token).body().contains("/record/player/account/lookup/name"));

		// "ann" occurs in Ann, Joann, Annis and Hanna but not in Leela Ross, so accounts 1 to 4
		// are listed; account 3 must still have no link.
		String one = byName("ann");
		assertTrue(one.contains("Lee") && one.contains("Joann") && one.contains("Annis") && one.contains("Hanna"), one);
		assertTrue(one.contains("playerAccountNumber=1") && one.contains("playerAccountNumber=2"), one);
		assertFalse(one.contains("playerAccountNumber=3"), one);

		// Two words narrow the match: only Ann Lee must remain, although Lee Hanna also holds both
		// words, one in each name.
		String two = byName("ann lee");
		assertTrue(two.contains("playerAccountNumber=1"), two);
		assertFalse(two.contains("Joann") || two.contains("Hanna"), two);
		// With the comma the pair must pick Lee Hanna (account 4) but neither Ann Lee nor Leela
		// Ross, whose first name holds lee but whose last name has no ann.
		String comma = byName("lee, ann");
		assertTrue(comma.contains("playerAccountNumber=4"), comma);
		assertFalse(comma.contains("playerAccountNumber=1") || comma.contains("Ross"), comma);
		// Input of only a space and a comma must produce no result table at all.
		assertFalse(byName(" , ").contains("tableBody"));
	}

	@Test
	void findsPlayersByPartialPin() throws Throwable {
		assertTrue(get("/record/player/PIN/lookup", token).body().contains("/record/player/PIN/lookup"));
		// "123" occurs in 123456 (account 1) and 555123 (account 2) but not in 777001 or 880088,
		// so Annis and Hanna stay out.
		String found = html(post("/record/player/PIN/lookup", token, form("PIN", "123")).body());
		assertTrue(found.contains("playerAccountNumber=1") && found.contains("playerAccountNumber=2"), found);
		assertFalse(found.contains("Annis") || found.contains("Hanna"), found);
	}

	@Test
	void findsPlayerByExactPinButNotByRetiredOrUnknownPin() throws Throwable {
		assertTrue(get("/record/player/account/lookup/PIN", token).body().contains("name=\"PIN\""));
		String account = post("/record/player/account/lookup/PIN", token, form("PIN", "123456")).body();
		assertTrue(account.contains("Ann") && account.contains("123456"), account);
		assertTrue(post("/record/player/account/lookup/PIN", token, form("PIN", "999123")).body()
				.contains("999123 is not a valid PIN."));
		// An unknown PIN gets the same message as the retired one above.
		assertTrue(post("/record/player/account/lookup/PIN", token, form("PIN", "424242")).body()
				.contains("424242 is not a valid PIN."));
	}

	@Test
	void showsPlayerAccountAndLooksUpQuickPin() throws Throwable {
		String account = get("/record/player/account?playerAccountNumber=1", token).body();
		assertTrue(account.contains("Ann") && account.contains("Lee") && account.contains("123456"), account);
		assertTrue(account.contains("1,500") && account.contains("25.00"), account);
		assertTrue(account.contains("/record/player/account/quick/PIN"), account);

		// Account 2 was seeded with state 1, which the quick lookup must show as Deactivated.
		String quick = post("/record/player/account/quick/PIN", token, form("PIN", "555123")).body();
		assertTrue(quick.contains("Joann") && quick.contains("Deactivated"), quick);
		String miss = post("/record/player/account/quick/PIN", token, form("PIN", "000")).body();
		assertTrue(miss.contains("PIN not found"), miss);
	}

	@Test
	void accountPageOfAPlayerWithoutAnActivePinAnswersPinNotFound() throws Throwable {
		// Account 6 gets no balance row and only a retired PIN, while 777777 does not exist; both
		// must still answer 200 with PIN not found and never show the name.
		RunningService.start().getConnector().executeUpdate(null, null, "INSERT INTO Players (AccountNumber, FirstName, LastName, Created) VALUES (?,?,?,?)",
				6L, "Rita", "Retired", new Timestamp(System.currentTimeMillis()));
		RunningService.start().getConnector().executeUpdate(null, null, "INSERT INTO PINs (PIN, PlayerAccountNumber, Created, Retired) VALUES (?,?,?,?)",
				"606060", 6L, new Timestamp(0), new Timestamp(1000));
		for (String account : new String[] { "6", "777777" }) {
			var page = get("/record/player/account?playerAccountNumber=" + account, token);
			assertEquals(200, page.statusCode());
			assertTrue(page.body().contains("PIN not found") && !page.body().contains("Rita"), page.body());
		}
	}

}
