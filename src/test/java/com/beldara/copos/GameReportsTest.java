/*
 * Checks the HTML game reports a manager opens: daily summaries from warehouse plays, one player's
 * activity, active terminals by vendor, terminal listings, one terminal's transactions and
 * tournament winners. The @BeforeAll method creates the manager, a user carl with id 100 to appear
 * as cashier, and player 7, Ann Lee, with PIN 4242. The session and play helpers add rows for
 * player 7 at times of the service's zone; each test uses its own session ids, vendor and month,
 * so its rows never fall in another test's range. Assertions match whole table cells such as
 * >$5.00</td>.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.get;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GameReportsTest {

	private static String token;

	@BeforeAll
	static void managerAndPlayer() throws Throwable {
		RunningService.createUser("mia", "secret", "Clerk", "Manager");
		token = RunningService.login("mia", "secret");
		// Id 100 is the CashierID given to the deposit in the player activity test, which must
		// print carl.
		insert("INSERT INTO Users (ID,[User]) VALUES (?,?)", 100L, "carl");
		insert("INSERT INTO Players (AccountNumber,FirstName,LastName) VALUES (?,?,?)", 7L, "Ann", "Lee");
		insert("INSERT INTO PINs (PIN,PlayerAccountNumber) VALUES (?,?)", "4242", 7L);
	}

	static void insert(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	/** A time on the picker's clock, that of the service's time zone. */
	static Timestamp at(String dateTime) {
		return Timestamp.from(LocalDateTime.parse(dateTime).atZone(ZoneId.of("America/Chicago")).toInstant());
	}

	/**
	 * The query strings alternate name and value, as in report("playerActivity", "PIN", "4242").
	 */
	static String report(String method, String... query) throws Throwable {
		return get("/report/" + method + "?" + form(query), token).body();
	}

	/**
	 * Location is "Hall " plus the vendor, which viewGameTerminals is expected to show.
	 */
	static void session(long id, String vendor, String terminal, String pin, String opened) throws Throwable {
		insert("INSERT INTO Sessions (SessionID,PlayerAccountNumber,PIN,Vendor,GameTerminal,Location,Opened) VALUES (?,?,?,?,?,?,?)", id, 7L, pin,
				vendor, terminal, "Hall " + vendor, at(opened));
	}

	/**
	 * TransactionID is 900 plus the session id, so plays of the same session share it.
	 */
	static void play(long session, String created, long wagered, long won, long balance) throws Throwable {
		insert("INSERT INTO GamePlays (SessionID,Created,CashableCashWagered,CashableCashWon,CashableCashBalance,TransactionID) VALUES (?,?,?,?,?,?)",
				session, at(created), wagered, won, balance, 900L + session);
	}

	@Test
	void dailyGameSummariesSumTheWarehousePlaysOfEachGamingDay() throws Throwable {
		String sql = "INSERT INTO warehouse.dbo.GamePlays (GamePlayID,SessionID,Created,CashableCashWagered,CashableCashWon) VALUES (?,?,?,?,?)";
		// Per gaming day: 02/01 has 1000 wagered and 800 won, hold $2.00 and 80.00 % paid out;
		// 02/02 has 500 wagered and no win, hold $5.00; the play at 00:00 on 02/03 lies outside
		// the range.
		insert(sql, 1L, 1L, at("2024-02-01T10:00"), 1000L, 800L);
		insert(sql, 2L, 1L, at("2024-02-02T23:00"), 500L, 0L);
		insert(sql, 3L, 1L, at("2024-02-03T00:00"), 9000L, 0L);

		String page = report("dailyGameSummaries", "range", "02/01/2024 - 02/02/2024");
		assertTrue(page.contains(">02/01/24</td>") && page.contains(">$2.00</td>") && page.contains(">80.00</td>"), page);
		assertTrue(page.contains(">02/02/24</td>") && page.contains(">$5.00</td>"), page);
		// two gaming days, 2 games, $15.00 wagered, $8.00 won, $7.00 hold
		assertTrue(page.contains(">Count=2</td>") && page.contains(">$15.00</td>") && page.contains(">$7.00</td>"), page);
	}

	@Test
	void playerActivityMergesPlaysAndTransactionsAndShowsTheBalanceGap() throws Throwable {
		session(1, "Acme", "A1", "4242", "2024-03-01T09:00");
		insert("INSERT INTO PlayerTransactions (PlayerAccountNumber,TransactionTypeValue,CashableCash,CashableCashBalance,CashierID,Created) VALUES (?,?,?,?,?,?)",
				7L, 0, 1000L, 1000L, 100L, at("2024-03-01T10:00"));
		// The 03/02 play lies outside the range; the two plays and the $10.00 deposit by carl make
		// the count of 3.
		play(1, "2024-03-01T10:05", 200, 50, 850);
		play(1, "2024-03-01T10:10", 100, 0, 700);
		play(1, "2024-03-02T10:00", 100, 0, 600);

		String page = report("playerActivity", "PIN", "4242", "range", "03/01/2024 12:00 AM - 03/02/2024 12:00 AM");
		// The title shows only the last three digits of PIN 4242, after an asterisk.
		assertTrue(page.contains("Player Game Activity Report For Ann Lee *242"), page);
		assertTrue(page.contains(">$10.00</td>") && page.contains(">carl</td>") && page.contains(">$8.50</td>"), page);
		// 850 - 100 wagered leaves 750, not 700: a gap of -$0.50
		assertTrue(page.contains(">Count=3</td>") && page.contains(">$-0.50</td>"), page);

		// An unknown PIN, with no range given, must answer Player Not Found.
		assertTrue(report("playerActivity", "PIN", "9999").contains("Player Not Found"));
	}

	@Test
	void activeGameTerminalsSumThePlaysOfEachVendorsSessions() throws Throwable {
		// Session 13 and its 5000-cent play fall on 04/02, so they must not enter Bolt's totals.
		session(11, "Bolt", "B1", null, "2024-04-01T09:00");
		session(12, "Bolt", "B2", null, "2024-04-01T09:30");
		session(13, "Bolt", "B3", null, "2024-04-02T09:30");
		play(11, "2024-04-01T10:00", 1000, 800, 0);
		play(12, "2024-04-01T10:00", 1000, 900, 0);
		play(13, "2024-04-02T10:00", 5000, 0, 0);

		String page = report("activeGameTerminals", "range", "04/01/2024 12:00 AM - 04/02/2024 12:00 AM");
		// 2 terminals, 2 plays, 2,000 wagered, 1,700 won, 300 hold, 150 a terminal, 85.00 % paid out
		assertTrue(page.contains(">Bolt</td>") && page.contains(">2,000</td>") && page.contains(">1,700</td>"), page);
		assertTrue(page.contains(">300</td>") && page.contains(">150</td>") && page.contains(">85.00</td>"), page);
	}

	@Test
	void gameTerminalsShowTheLatestSessionAndPlayOfEachTerminal() throws Throwable {
		// C2 has no sessions and must still be listed; C1 must show its latest session, PIN 4242,
		// and latest play, 10:20 with balance 4,321, not the earlier 1111.
		insert("INSERT INTO GameTerminals (Vendor,GameTerminal) VALUES (?,?)", "Cove", "C1");
		insert("INSERT INTO GameTerminals (Vendor,GameTerminal) VALUES (?,?)", "Cove", "C2");
		session(21, "Cove", "C1", "1111", "2024-05-01T09:00");
		session(22, "Cove", "C1", "4242", "2024-05-01T10:00");
		play(21, "2024-05-01T09:10", 100, 0, 5000);
		play(22, "2024-05-01T10:10", 100, 0, 1234);
		play(22, "2024-05-01T10:20", 100, 0, 4321);

		String page = report("gameTerminals");
		assertTrue(page.contains(">C1</td>") && page.contains(">4242</td>") && page.contains(">05/01/24 10:20:00 AM</td>"), page);
		assertTrue(page.contains(">4,321</td>") && !page.contains(">1111</td>") && page.contains(">C2</td>"), page);
	}

	@Test
	void viewGameTerminalsLeadToTheTransactionsOfOneTerminal() throws Throwable {
		// Two plays on 06/01 give a count of 2, $5.00 wagered and $1.00 won; the 06/02 play lies
		// outside the range.
		insert("INSERT INTO GameTerminals (Vendor,GameTerminal) VALUES (?,?)", "Dune", "D1");
		session(31, "Dune", "D1", "4242", "2024-06-01T09:00");
		play(31, "2024-06-01T10:00", 300, 100, 0);
		play(31, "2024-06-01T11:00", 200, 0, 0);
		play(31, "2024-06-02T10:00", 9000, 0, 0);

		String page = report("viewGameTerminals");
		assertTrue(page.contains(">Hall Dune</td>") && page.contains(">06/01/24 09:00 AM</td>"), page);
		// Each listed terminal links to its transactions by vendor and terminal.
		assertTrue(page.contains("/report/gameTerminalTransactions?vendor=Dune&gameTerminal=D1"), page);

		String transactions = report("gameTerminalTransactions", "vendor", "Dune", "gameTerminal", "D1", "range",
				"06/01/2024 12:00 AM - 06/02/2024 12:00 AM");
		assertTrue(transactions.contains(">Count=2</td>") && transactions.contains(">$5.00</td>") && transactions.contains(">$1.00</td>"),
				transactions);
	}

	@Test
	void viewTournamentWinnersListsThePrizesOfTheRange() throws Throwable {
		// Tournament 5 is named as the award tournament of tournament 4, so both names must appear
		// for a prize of Spring Cup.
		insert("INSERT INTO CouponTournaments (TournamentID,[Name],Start,[End]) VALUES (?,?,?,?)", 5L, "Final", at("2024-07-01T00:00"),
				at("2024-07-02T00:00"));
		insert("INSERT INTO CouponTournaments (TournamentID,[Name],Start,[End],AwardTournamentID) VALUES (?,?,?,?,?)", 4L, "Spring Cup",
				at("2024-07-01T00:00"), at("2024-07-02T00:00"), 5L);
		String prize = "INSERT INTO PlayerTransactions (PlayerAccountNumber,TransactionTypeValue,CashableCash,ExternalTransactionID,Created) VALUES (?,?,?,?,?)";
		// Type 13 rows with ExternalTransactionID 4 are prizes of Spring Cup; only the 500-cent
		// one on 07/01 falls in the range, so $7.00 must be absent.
		insert(prize, 7L, 13, 500L, 4L, at("2024-07-01T12:00"));
		insert(prize, 7L, 13, 700L, 4L, at("2024-07-03T12:00"));

		String page = report("viewTournamentWinners", "range", "07/01/2024 12:00 AM - 07/02/2024 12:00 AM");
		assertTrue(page.contains(">4242</td>") && page.contains(">Spring Cup</td>") && page.contains(">Final</td>"), page);
		assertTrue(page.contains(">Count=1</td>") && page.contains(">$5.00</td>") && !page.contains(">$7.00</td>"), page);
	}

}
