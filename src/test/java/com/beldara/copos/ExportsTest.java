/*
 * Checks the CSV exports a manager downloads: player demographics, activities from daily
 * aggregates, live activities, balances and transactions. The @BeforeAll method seeds player 1001
 * with a full profile, an active and a retired PIN, two sessions, a warehouse play and three
 * transactions, and player 1002 with only required fields, state 2, one PIN and one transaction,
 * all at times of the service's zone so rendered times are predictable. Each export is a GET with
 * an optional range; replies use CRLF line ends, quote text cells, leave null cells empty, and
 * most start with a title line. The offset row is deleted in finally, while the aggregate rows
 * stay.
 */
package com.beldara.copos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExportsTest {

	private static String token;

	private static void row(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	/** A local time of the service's zone (America/Chicago). */
	private static Timestamp at(String localDateTime) {
		// Turns an ISO local date-time into the instant it names in that zone, so
		// at("2026-01-08T09:00") is expected back as 01/08/26 09:00:00 AM.
		return Timestamp.from(LocalDateTime.parse(localDateTime).atZone(ZoneId.of("America/Chicago")).toInstant());
	}

	private static HttpResponse<String> export(String path, String range) throws Throwable {
		// A null range sends no query string; otherwise the range, which holds spaces and slashes,
		// is URL-encoded.
		return RunningService.get(path + (range == null ? "" : "?range=" + URLEncoder.encode(range, StandardCharsets.UTF_8)), token);
	}

	@BeforeAll
	static void rows() throws Throwable {
		RunningService.createUser("mia", "secret", "Clerk", "Manager");
		token = RunningService.login("mia", "secret");
		// Designation 1 is expected to print as VIP and state 0 as Active.
		row("INSERT INTO Players (AccountNumber, FirstName, LastName, Address1, City, State, Zipcode, Phone, Email, ID, ReceiveEmails, PlayerStateValue,"
				+ " PlayerDesignationValue, Notes, Created) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 1001L, "Ann", "Lee", "1 Main St", "Springfield", "IL",
				"62701", "555-0100", "ann@example.test", "D123", true, 0, 1, "regular", at("2026-01-02T10:00"));
		row("INSERT INTO Players (AccountNumber, FirstName, LastName, PlayerStateValue, Created) VALUES (?,?,?,?,?)", 1002L, "Bob", "Roe", 2, at("2026-01-03T10:00"));
		row("INSERT INTO PINs (PIN, PlayerAccountNumber, Created) VALUES (?,?,?)", "12345678", 1001L, at("2026-01-02T10:00"));
		// A retired PIN of 1001; every export must show the active 12345678 instead.
		row("INSERT INTO PINs (PIN, PlayerAccountNumber, Created, Retired) VALUES (?,?,?,?)", "11111111", 1001L, at("2026-01-01T10:00"), at("2026-01-02T10:00"));
		row("INSERT INTO PINs (PIN, PlayerAccountNumber, Created) VALUES (?,?,?)", "87654321", 1002L, at("2026-01-03T10:00"));
		row("INSERT INTO Balances (PlayerAccountNumber, CashableCashBalance, BingoBalance, SkillBalance) VALUES (?,?,?,?)", 1001L, 300L, 5000L, 0L);
		row("INSERT INTO Balances (PlayerAccountNumber, CashableCashBalance, BingoBalance, SkillBalance) VALUES (?,?,?,?)", 1002L, 0L, 0L, 0L);
		// Sessions opened on 01/05 10:00 and 01/08 09:00; the demographics and live activities
		// exports take 01/08 as last visit, the aggregate export 01/05, the one inside its range.
		row("INSERT INTO Sessions (SessionID, PlayerAccountNumber, PIN, Opened) VALUES (?,?,?,?)", 1L, 1001L, "12345678", at("2026-01-05T10:00"));
		row("INSERT INTO Sessions (SessionID, PlayerAccountNumber, PIN, Opened) VALUES (?,?,?,?)", 2L, 1001L, "12345678", at("2026-01-08T09:00"));
		// The only play on record: 500 wagered and 420 won in session 1, giving the live export's
		// hold of 80.
		row("INSERT INTO warehouse.dbo.GamePlays (GamePlayID, SessionID, Created, CashableCashWagered, CashableCashWon) VALUES (?,?,?,?,?)",
				1L, 1L, at("2026-01-05T11:00"), 500L, 420L);
		long cashier = RunningService.start().getConnector().executeQuery(null, null, "SELECT ID FROM Users WHERE [User]=?", "mia").getRow(0).getBIGINT("ID");
		String transaction = "INSERT INTO PlayerTransactions (PlayerAccountNumber, TransactionTypeValue, CashableCash, CashableCashBalance, ProductTypeValue,"
				+ " CashierID, KioskDeviceName, Created) VALUES (?,?,?,?,?,?,?,?)";
		// Types 9 and 0 both count as deposits in the live export, 100 + 2000 = 2100, and type 1
		// as a withdrawal, 700, so cash hold is 1400.
		row(transaction, 1001L, 9, 100L, 100L, null, null, null, at("2026-01-05T02:00"));
		row(transaction, 1001L, 0, 2000L, 2100L, 0, cashier, null, at("2026-01-05T10:30"));
		row(transaction, 1001L, 1, 700L, 1400L, null, null, "name:K1", at("2026-01-05T12:00"));
		// Player 1002 has a deposit but no play, so the live export leaves him out while the
		// transaction export lists this row.
		row(transaction, 1002L, 0, 1000L, 1000L, null, null, null, at("2026-01-07T03:00"));
	}

	@Test
	void demographicsListPlayersWithALastVisit() throws Throwable {
		HttpResponse<String> csv = export("/report/doExportPlayerDemographics", null);
		assertEquals("attachment;filename=Player demographics.csv", csv.headers().firstValue("Content-Disposition").orElse(null));
		assertEquals("Player Demographics\r\n"
				+ "FirstName,LastName,Address1,Address2,City,State,Zipcode,Phone,Email,DL/ID,ReceiveEmails,ReceiveMail,ReceivePhoneMessages,Last Visit,PIN,Joined,Status,Notes\r\n"
				+ "\"Ann\",\"Lee\",\"1 Main St\",,\"Springfield\",\"IL\",\"62701\",\"555-0100\",\"ann@example.test\",\"D123\",\"true\",\"false\",\"false\","
				+ "01/08/26 09:00:00 AM,\"12345678\",01/02/26 10:00:00 AM,\"Active\",\"regular\"\r\n", csv.body());
	}

	@Test
	void activitiesFromTheDailyAggregatesSumTheGamingDaysOfTheRange() throws Throwable {
		String aggregate = "INSERT INTO aggregates.dbo.PlayerActivities (GamingDay, PlayerAccountNumber, Wagered, Won, Deposits, Withdrawals) VALUES (?,?,?,?,?,?)";
		// For 1001 the rows of 01/05 and 01/06 add up to wagered 600, won 420, hold 180, deposits
		// 2300, withdrawals 700 and cash hold 1600; the 01/07 row lies outside the range.
		row(aggregate, Timestamp.from(Instant.parse("2026-01-05T00:00:00Z")), 1001L, 500L, 420L, 2000L, 700L);
		row(aggregate, Timestamp.from(Instant.parse("2026-01-06T00:00:00Z")), 1001L, 100L, 0L, 300L, 0L);
		row(aggregate, Timestamp.from(Instant.parse("2026-01-07T00:00:00Z")), 1001L, 999L, 0L, 0L, 0L);
		row(aggregate, Timestamp.from(Instant.parse("2026-01-06T00:00:00Z")), 1002L, 0L, 0L, 1000L, 0L);
		String csv = export("/report/doExportPlayerActivities", "01/05/2026 - 01/06/2026").body();
		assertTrue(csv.startsWith("Player Activities 01/05/2026 - 01/06/2026\r\n"
				+ "PIN,Designation,FirstName,LastName,Address1,Address2,City,State,Zipcode,Wagered,Won,Gaming Hold,Deposits,Withdrawals,Cash Hold,Last Visit\r\n"), csv);
		assertTrue(csv.contains("\r\n\"12345678\",\"VIP\",\"Ann\",\"Lee\",\"1 Main St\",,\"Springfield\",\"IL\",\"62701\",\"600\",\"420\",\"180\",\"2300\",\"700\",\"1600\","
				+ "01/05/26 10:00:00 AM\r\n"), csv);
		assertTrue(csv.contains("\r\n\"87654321\",,\"Bob\",\"Roe\",,,,,,\"0\",\"0\",\"0\",\"1000\",\"0\",\"1000\",\r\n"), csv);
		// Title, header and one row each for 1001 and 1002 make four lines.
		assertEquals(4, csv.split("\r\n").length, csv);
	}

	@Test
	void liveActivitiesCountPlaysDepositsAndWithdrawalsOfPlayersWhoPlayed() throws Throwable {
		String csv = export("/report/doExportPlayerActivities2", "01/05/2026 12:00 AM - 01/06/2026 12:00 AM").body();
		assertEquals("Player Activities 01/05/2026 12:00 AM - 01/06/2026 12:00 AM\r\n"
				+ "PIN,,FirstName,LastName,Address1,Address2,State,Zipcode,Wagered,Won,Game Hold,Deposits,Withdrawals,Cash Hold,Last Visit\r\n"
				+ "\"12345678\",\"VIP\",\"Ann\",\"Lee\",\"1 Main St\",,\"IL\",\"62701\",\"500\",\"420\",\"80\",\"2100\",\"700\",\"1400\",01/08/26 09:00:00 AM\r\n", csv);
	}

	@Test
	void balancesListPositiveBalancesAndTheirTotals() throws Throwable {
		HttpResponse<String> csv = export("/report/doExportPlayerBalances", null);
		assertEquals("attachment;filename=Player Balances.csv", csv.headers().firstValue("Content-Disposition").orElse(null));
		// Player 1002 has only zero balances and is left out; the last line totals the listed
		// rows, with empty cells under the name columns.
		assertEquals("PIN,FirstName,LastName,CashableCashBalance,BingoBalance,SkillBalance\r\n"
				+ "\"12345678\",\"Ann\",\"Lee\",\"300\",\"5000\",\"0\"\r\n"
				+ ",,,\"300\",\"5000\",\"0\"\r\n", csv.body());
	}

	@Test
	void transactionsRunFromTheStartOfTheGamingDayToADayAfterTheRange() throws Throwable {
		// With this offset, the 02:00 row of 01/05 falls outside the report while the 03:00 row of
		// 01/07 falls inside, as the expected rows show.
		row("INSERT INTO kv ([Key], [Value]) VALUES (?,?)", "startOfDayOffset", "360");
		try {
			String csv = export("/report/doExportPlayerTransactions", "01/05/2026 12:00 AM - 01/06/2026 12:00 AM").body();
			// Transaction ids 2 to 4 assume the four seeded rows received ids 1 to 4 in insertion
			// order; type 0 prints as Purchase, type 1 as Withdrawal, product 0 as Bingo and the
			// cashier by user name.
			assertEquals("Player Transactions 01/05/2026 12:00 AM - 01/06/2026 12:00 AM\r\n"
					+ "Transaction ID,Date,PIN,Account Number,First Name,Last Name,Type,Product,Cashable Cash,Non Cashable Cash,Points,"
					+ "Cashable Cash Balance,Non Cashable Cash Balance,Point Balance,Cashier,Kiosk\r\n"
					+ "\"2\",01/05/26 10:30:00 AM,\"12345678\",\"1001\",\"Ann\",\"Lee\",\"Purchase\",\"Bingo\",\"2000\",,,\"2100\",,,\"mia\",\r\n"
					+ "\"3\",01/05/26 12:00:00 PM,\"12345678\",\"1001\",\"Ann\",\"Lee\",\"Withdrawal\",,\"700\",,,\"1400\",,,,\"name:K1\"\r\n"
					+ "\"4\",01/07/26 03:00:00 AM,\"87654321\",\"1002\",\"Bob\",\"Roe\",\"Purchase\",,\"1000\",,,\"1000\",,,,\r\n", csv);
		} finally {
			row("DELETE FROM kv WHERE [Key]=?", "startOfDayOffset");
		}
	}

	@Test
	void aMalformedRangeIsAServerError() throws Throwable {
		// The activities export expects two dates and the transactions export dates with times; a
		// range lacking either must give status 500.
		assertEquals(500, export("/report/doExportPlayerActivities", "01/05/2026").statusCode());
		assertEquals(500, export("/report/doExportPlayerTransactions", "01/05/2026 - 01/06/2026").statusCode());
	}

}
