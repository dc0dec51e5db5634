/*
 * Checks the sales reports (vendor, game terminal, withdrawals, change kept, purchases) against
 * one fixed data set over a one-day range. rows runs once and logs in a manager. It inserts
 * cashier carl and player 7 with PIN 4242, then places plays and transactions both inside the
 * range and two days after it, so each report must drop the later rows. Game plays go into both
 * the warehouse.dbo table and the local GamePlays table, and the vendor report must merge the two.
 * report sends the fixed range, and assertCells looks for each value as a whole table cell.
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

class SalesReportsTest {

	/** The range as the date-time picker submits it; the rows of the 10th are in it, those of the 12th are not. */
	private static final String RANGE = "01/10/2024 12:00 AM - 01/11/2024 12:00 AM";
	private static String token;

	/** Vendors Acme and Bolt with plays in the warehouse and the depot; POS and kiosk transactions of player 7 by cashier carl. */
	@BeforeAll
	static void rows() throws Throwable {
		RunningService.createUser("max", "secret", "Clerk", "Manager");
		token = RunningService.login("max", "secret");
		// ID 100 makes the CashierID of every transaction render as carl.
		insert("INSERT INTO Users (ID,[User]) VALUES (?,?)", 100L, "carl");
		insert("INSERT INTO Players (AccountNumber) VALUES (?)", 7L);
		insert("INSERT INTO PINs (PIN,PlayerAccountNumber) VALUES (?,?)", "4242", 7L);

		// Session 1 belongs to vendor Acme on T1 and session 2 to Bolt on T2.
		insert("INSERT INTO Sessions (SessionID,Vendor,GameTerminal,Location) VALUES (?,?,?,?),(?,?,?,?)", 1L, "Acme", "T1", "Hall", 2L, "Bolt", "T2", "Hall");
		String warehouse = "INSERT INTO warehouse.dbo.GamePlays (GamePlayID,SessionID,Created,CashableCashWagered,CashableCashWon) VALUES (?,?,?,?,?)";
		insert(warehouse, 1L, 1L, at("2024-01-10T10:00"), 1000L, 800L);
		// This warehouse play is two days after the range starts, so its 9000 is excluded.
		insert(warehouse, 2L, 1L, at("2024-01-12T10:00"), 9000L, 0L);
		String depot = "INSERT INTO GamePlays (SessionID,Created,CashableCashWagered,CashableCashWon) VALUES (?,?,?,?)";
		insert(depot, 1L, at("2024-01-10T11:00"), 500L, 100L);
		// Both depot plays fall inside the range: 500 wagered for Acme and 200 for Bolt.
		insert(depot, 2L, at("2024-01-10T12:00"), 200L, 0L);

		insert("INSERT INTO SkillGames (SkillGameID,GameName) VALUES (?,?)", 1L, "Darts");
		transaction(11, 1, 2500, null, null, "2024-01-10T09:00");
		transaction(12, 1, 1500, null, null, "2024-01-10T10:00");
		// Transaction 13 comes from kiosk K1, so it is not a POS withdrawal.
		transaction(13, 1, 9900, null, "name:K1", "2024-01-10T10:00");
		// Transaction 14 lies outside the range.
		transaction(14, 1, 9900, null, null, "2024-01-12T10:00");
		insert("INSERT INTO SkillGamePlays (PIN,SequenceNumber,PlayerTransactionID,SkillGameID) VALUES (?,?,?,?),(?,?,?,?)", "4242", 3, 11L, 1L, "4242", 5, 14L, 1L);
		insert("INSERT INTO BingoGameCashouts (PIN,SequenceNumber,DeskNumber,PlayerTransactionID) VALUES (?,?,?,?)", "4242", 4, 2, 12L);
		// Only transaction 11's 35 cents is in range; the 60 belongs to transaction 14.
		insert("INSERT INTO KeptCents (PlayerTransactionID,Cents) VALUES (?,?),(?,?)", 11L, 35L, 14L, 60L);
		transaction(21, 0, 2000, 0, null, "2024-01-10T10:00");
		transaction(22, 0, 3000, 1, null, "2024-01-10T11:00");
		// Purchase 23 comes from kiosk K1, and its 7000 must not appear in the purchases report.
		transaction(23, 0, 7000, 1, "name:K1", "2024-01-10T11:00");
	}

	static void insert(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	/** A time on the picker's clock, that of the service's time zone. */
	static Timestamp at(String dateTime) {
		return Timestamp.from(LocalDateTime.parse(dateTime).atZone(ZoneId.of("America/Chicago")).toInstant());
	}

	static String report(String method) throws Throwable {
		return get("/report/" + method + "?" + form("range", RANGE), token).body();
	}

	/**
	 * Matching ">cell</td>" demands a whole cell, so "$0.35" is not found inside a longer value.
	 */
	static void assertCells(String page, String... cells) {
		for (String cell : cells)
			assertTrue(page.contains(">" + cell + "</td>"), cell + " in " + page);
	}

	static void transaction(long id, int type, long cash, Integer product, String kiosk, String created) throws Throwable {
		// CashierID is always 100; product and kiosk may be null.
		insert("INSERT INTO PlayerTransactions (ID,PlayerAccountNumber,TransactionTypeValue,CashableCash,ProductTypeValue,CashierID,KioskDeviceName,Created) VALUES (?,?,?,?,?,?,?,?)",
				id, 7L, type, cash, product, 100L, kiosk, at(created));
	}

	@Test
	void vendorSalesMergeWarehouseAndDepotPerVendor() throws Throwable {
		// Acme adds warehouse 1000/800 to depot 500/100, giving $15.00 wagered and $9.00 won; its
		// payout averages 80% and 20%. Bolt adds only 200/0, so the totals are 1700 wagered, 900
		// won and 800 hold.
		String page = report("vendorSales");
		// Acme from both: 2 games, $15.00 wagered, $9.00 won, $6.00 hold, payout (80 + 20) / 2
		assertCells(page, "Acme", "$15.00", "$6.00", "50.00");
		// totals: 3 games, $17.00 wagered, $9.00 won, $8.00 hold
		assertCells(page, "3", "$17.00", "$9.00", "$8.00");
	}

	@Test
	void gameTerminalSalesCountTheWarehousePlays() throws Throwable {
		// one game on T1: 1,000 wagered, 800 won, 200 hold
		assertCells(report("gameTerminalSales"), "T1", "Count=1", "1,000", "800", "200", "80.00");
	}

	@Test
	void withdrawalsSumThePosWithdrawals() throws Throwable {
		// a skill and a bingo withdrawal: 4,000 points, $40.00
		assertCells(report("withdrawals"), "Skill", "Darts", "Bingo", "Count=2", "4,000", "$40.00");
	}

	@Test
	void changeKeptSumsTheCentsKeptOnSkillWithdrawals() throws Throwable {
		assertCells(report("changeKept"), "carl", "Count=1", "$0.35");
	}

	@Test
	void purchasesSplitThePosPurchasesByProduct() throws Throwable {
		// Bingo $20.00, Skills $30.00, Amount $50.00, 5,000 points; the kiosk purchase is left out
		String page = report("purchases");
		// 2000 + 3000 = 5000, shown as 5,000 and $50.00.
		assertCells(page, "Count=2", "5,000", "$20.00", "$30.00", "$50.00");
		assertTrue(!page.contains("7,000"), page);
	}

}
