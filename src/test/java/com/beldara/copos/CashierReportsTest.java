/*
 * Tests the report pages against rows that are inserted once before all tests. These are cashier
 * carl's three drawer sessions with their denomination movements, player 7's transactions, and one
 * kept-cents row. A manager signs in once, and every report is fetched with that token, its range
 * sent as the form field range. Some tests insert extra rows into the same database before reading
 * their report. Assertions look for whole table cells, so every expected amount is the exact
 * formatted text of one cell.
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

class CashierReportsTest {

	/** As the date-time picker submits it: the 10th and the 11th; the rows of the 12th are outside. */
	private static final String RANGE = "01/10/2024 12:00 AM - 01/12/2024 12:00 AM";
	/** As the gaming-day picker submits it: the same two days. */
	private static final String DAYS = "01/10/2024 - 01/11/2024";
	/**
	 * Session token of max, set in rows() and sent with every report request.
	 */
	private static String token;

	/** Cashier carl: drawer sessions 1 and 2 in the range, 3 after it; POS and kiosk transactions of player 7. */
	@BeforeAll
	static void rows() throws Throwable {
		RunningService.createUser("max", "secret", "Clerk", "Manager");
		token = RunningService.login("max", "secret");
		insert("INSERT INTO Users (ID,[User],FirstName,Password) VALUES (?,?,?,?)", 100L, "carl", "Carl", "pw1");
		insert("INSERT INTO Users (ID,[User],FirstName,Password) VALUES (?,?,?,?)", 101L, "dana", "Dana", "pw2");
		// Role values: carl has 1, and dana has 1 and 2. The viewCashiers test expects dana as the
		// only manager, so value 2 is what that report shows as Yes.
		insert("INSERT INTO Roles (UserID,RoleValue) VALUES (?,?),(?,?),(?,?)", 100L, 1, 101L, 1, 101L, 2);

		insert("INSERT INTO CashDrawers (ID,[Name]) VALUES (?,?)", 1L, "Drawer A");
		// Sessions 1 and 2 lie inside RANGE. Session 3 opens on the 12th and stays open, so range
		// reports must leave it out.
		drawerSession(1, "2024-01-10T08:00", "2024-01-10T16:00");
		drawerSession(2, "2024-01-11T09:00", "2024-01-11T20:00");
		drawerSession(3, "2024-01-12T09:00", null);
		// Arguments are id, session, type, time, count and denomination in cents. In range, type 0
		// gives 3 x $20 + 1 x $1 = $61 and type 1 gives 1 x $5. Type 3 gives 2 x $10 = $20. Row 5
		// is on the 12th and falls outside.
		drawerTransaction(1, 1, 0, "2024-01-10T09:00", 3, 2000);
		drawerTransaction(2, 1, 1, "2024-01-10T10:00", 1, 500);
		drawerTransaction(3, 1, 3, "2024-01-10T15:59", 2, 1000);
		drawerTransaction(4, 2, 0, "2024-01-11T10:00", 1, 100);
		drawerTransaction(5, 3, 0, "2024-01-12T10:00", 5, 2000);

		// Arguments are id, type, cashable cents and time. The types follow the daily summary
		// test's comment: 0 a $20 purchase, 1 a $12 withdrawal, 4 a voided $5 purchase and 5 a $3
		// void withdrawal. The $99 purchase on the 12th falls outside DAYS and RANGE.
		transaction(1, 0, 2000, "2024-01-10T10:00");
		transaction(2, 4, 500, "2024-01-11T10:00");
		transaction(3, 1, 1200, "2024-01-10T11:00");
		transaction(4, 5, 300, "2024-01-11T12:00");
		transaction(5, 0, 9900, "2024-01-12T10:00");
		// 45 cents kept on the $12 withdrawal, which reports show as $0.45.
		insert("INSERT INTO KeptCents (PlayerTransactionID,Cents) VALUES (?,?)", 3L, 45L);
	}

	static void insert(String sql, Object... values) throws Throwable {
		// Rows go through the service's own connector, so the reports read exactly what was
		// inserted.
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	/** A time on the picker's clock, that of the service's time zone. */
	static Timestamp at(String dateTime) {
		// A null time passes through as null, which lets drawerSession leave Closed empty for an
		// open session.
		return dateTime == null ? null : Timestamp.from(LocalDateTime.parse(dateTime).atZone(ZoneId.of("America/Chicago")).toInstant());
	}

	static void drawerSession(long id, String opened, String closed) throws Throwable {
		// Every session belongs to carl (user 100) on drawer 1.
		insert("INSERT INTO CashDrawerSessions (ID,CashierID,CashDrawerID,DeviceUniqueID,Opened,Closed) VALUES (?,?,?,?,?,?)", id, 100L, 1L, "POS-1",
				at(opened), at(closed));
	}

	static void drawerTransaction(long id, long session, int type, String created, long count, int denomination) throws Throwable {
		// Each drawer transaction gets exactly one amount row, so its value is count x
		// denomination; all of them point at player 7.
		insert("INSERT INTO CashDrawerTransactions (ID,CashDrawerSessionID,TransactionTypeValue,Created,ExternalTransaction,ExternalTransactionID) VALUES (?,?,?,?,?,?)",
				id, session, type, at(created), "Player", "7");
		insert("INSERT INTO CashDrawerTransactionAmounts (TransactionID,Denomination,[Count]) VALUES (?,?,?)", id, denomination, count);
	}

	static void transaction(long id, int type, long cash, String created) throws Throwable {
		// All player transactions are player 7's and are made by cashier 100.
		insert("INSERT INTO PlayerTransactions (ID,PlayerAccountNumber,TransactionTypeValue,CashableCash,CashierID,Created) VALUES (?,?,?,?,?,?)", id, 7L,
				type, cash, 100L, at(created));
	}

	static String report(String method, String range) throws Throwable {
		return get("/report/" + method + "?" + form("range", range), token).body();
	}

	static void assertCells(String page, String... cells) {
		// Wrapping the value in > and </td> matches a whole cell, so for example $5.00 does not
		// match inside $25.00.
		for (String cell : cells)
			assertTrue(page.contains(">" + cell + "</td>"), cell + " in " + page);
	}

	@Test
	void cashierTransactionsSumTheDrawerMovementsOfTheRange() throws Throwable {
		// deposits 3 x $20 + 1 x $1, withdrawals 1 x $5, hold $56
		assertCells(report("cashierTransactions", RANGE), "carl", "Count=1", "$61.00", "$5.00", "$56.00");
	}

	@Test
	void dailyTransactionSummariesHaveOneRowPerGamingDay() throws Throwable {
		// DAYS names gaming days, so the 10th and the 11th each get a row, and the $99 purchase on
		// the 12th is left out.
		String page = report("dailyTransactionSummaries", DAYS);
		// the 10th: $20 purchased, $12 withdrawn, hold $8, $0.45 kept; the 11th: a voided $5 purchase and a $3 void withdrawal, hold $3
		assertCells(page, "01/10/24", "01/11/24", "$8.00", "$3.00");
		// Count=2 is one row per gaming day, and $11.00 matches the two holds added up: $8 + $3.
		assertCells(page, "Count=2", "$25.00", "$12.00", "$5.00", "$11.00", "$0.45");
	}

	@Test
	void summaryComputesHoldsAndLiabilities() throws Throwable {
		// A $10 wager with $9 won gives a $1 gaming hold and the 90.00 figure, since 900 / 1000 =
		// 90 %.
		insert("INSERT INTO GamePlays (SessionID,Created,CashableCashWagered,CashableCashWon) VALUES (?,?,?,?)", 1L, at("2024-01-10T12:00"), 1000L, 900L);
		// The table name is used as spelled. The liability goes from 10000 on the 9th to 12000 on
		// the 11th, and 12000 - 10000 = 2000 cents gives the $20.00 range liability.
		insert("INSERT INTO DialyLiabilities (CashableCash,GamingDay) VALUES (?,?),(?,?)", 10000L, "2024-01-09", 12000L, "2024-01-11");
		// Player 7's cashable balance of 3456 cents is the $34.56 cell.
		insert("INSERT INTO Balances (PlayerAccountNumber,CashableCashBalance) VALUES (?,?)", 7L, 3456L);
		// deposits $25, withdrawals $12, cash hold $13, gaming hold $1 (90.00 %), cash - gaming hold $12, range liability $20
		assertCells(report("summaries", DAYS), "$25.00", "$12.00", "$13.00", "$0.45", "$1.00", "90.00", "$12.00", "$20.00", "$34.56");
	}

	@Test
	void cashierSessionReportListsTheSessionsClosedInTheRangeAndTheirReceipt() throws Throwable {
		// Sessions 1 and 2 close inside RANGE, giving Count=2. Their movements add up to $61 in
		// deposits, $5 from type 1 and $20 from type 3.
		String page = report("cashierSessions", RANGE);
		assertCells(page, "Drawer A", "Count=2", "$61.00", "$5.00", "$20.00");
		assertTrue(page.contains("Print to Receipt Printer") && page.contains("Total Deposits") && page.contains("$61.00"), page);
	}

	@Test
	void cashierSessionsLeadToTheTransactionsOfASession() throws Throwable {
		String page = report("viewCashierSessions", RANGE);
		// Each listed session links to its transactions with the session ID and the cashier's
		// name. Session 3 never closes and must not be listed.
		assertTrue(page.contains("/report/cashierSessionTransactions?cashierSessionID=1&cashier=carl")
				&& page.contains("cashierSessionID=2") && !page.contains("cashierSessionID=3"), page);

		String transactions = get("/report/cashierSessionTransactions?cashierSessionID=1&cashier=carl", token).body();
		assertTrue(transactions.contains("Cashier=carl, Session ID=1"), transactions);
		// Session 1 alone has three movements: 3 x $20 = $60, 1 x $5 and 2 x $10 = $20.
		assertCells(transactions, "Deposit", "Bleed", "Count=3", "$60.00", "$5.00", "$20.00");
	}

	@Test
	void cashiersShowTheirManagerRole() throws Throwable {
		String page = get("/report/viewCashiers", token).body();
		// (?s) lets .* cross line breaks, so each name only has to come before its Yes or No
		// somewhere later in the page.
		assertTrue(page.matches("(?s).*>carl</td>.*>No</td>.*") && page.matches("(?s).*>dana</td>.*>Yes</td>.*") && !page.contains(">max</td>"), page);
	}

	@Test
	void posAndKioskSummaryHasARowPerLocation() throws Throwable {
		// A kiosk receipt at K1 with two purchases, $10 + $5 = $15.
		insert("INSERT INTO CouponReceipts (ReceiptID,DeviceName,ProductTypeValue,Created) VALUES (?,?,?,?)", 1L, "K1", 0, at("2024-01-10T13:00"));
		insert("INSERT INTO CouponPurchases (ReceiptID,Denomination,Created) VALUES (?,?,?),(?,?,?)", 1L, 1000L, at("2024-01-10T13:00"), 1L, 500L,
				at("2024-01-10T13:00"));
		// Only the status-10 withdrawal of $7 counts. The status-0 one of $9.99 is the unfinished
		// one that the report must leave out.
		insert("INSERT INTO KioskWithdrawals (DeviceName,StatusValue,Amount,Created) VALUES (?,?,?,?),(?,?,?,?)", "K1", 10, 700L, at("2024-01-10T14:00"), "K1", 0,
				999L, at("2024-01-10T14:00"));
		// POS: $20 purchased, $12 withdrawn; K1: $15 purchased, $7 withdrawn (the unfinished withdrawal left out)
		String page = report("POSKioskSummary", RANGE);
		// POS holds $20 - $12 = $8 and K1 holds $15 - $7 = $8. The totals are $35 purchased, $19
		// withdrawn and $16 held.
		assertCells(page, "POS", "K1", "$8.00", "$35.00", "$19.00", "$16.00");
	}

	@Test
	void communityPrizeContributionsAddUp() throws Throwable {
		// Only dana's 500 and 250 fall in RANGE, giving 750; the 4000 on the 12th is outside.
		// Amounts show as plain cents, without currency.
		insert("INSERT INTO CommunityPrizeContributions (UserID,Contribution,Created) VALUES (?,?,?),(?,?,?),(?,?,?)", 101L, 500L, at("2024-01-10T10:00"), 101L,
				250L, at("2024-01-11T10:00"), 101L, 4000L, at("2024-01-12T10:00"));
		assertCells(report("communityPrizeContributions", RANGE), "dana", "500", "250", "750");
	}

}
