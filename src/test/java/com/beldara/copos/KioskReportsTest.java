/*
 * Checks the kiosk report pages end to end: each test writes rows straight into the service's
 * database through insert, then fetches one day of a report through report and looks for expected
 * cells in the HTML. The helpers build the rows a report joins: receipt adds a coupon receipt with
 * one purchase per bill, dispenserSession a dispenser session with fixed cassette counts, and
 * withdrawal a transaction, its kept cents, a play and the withdrawal itself. Every test uses its
 * own kiosk name, IDs and day, so its Count=1 holds only while no other test writes rows for that
 * kiosk and day. managerAndPlayer runs first: it logs in and adds user 100 and game 1, which the
 * inserted rows refer to.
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

class KioskReportsTest {

	/**
	 * Session token of kim, sent with every report request of this class.
	 */
	private static String token;

	@BeforeAll
	static void managerAndPlayer() throws Throwable {
		RunningService.createUser("kim", "secret", "Clerk", "Manager");
		token = RunningService.login("kim", "secret");
		// User 100 is the OpenUserID of every session inserted below, which is why the pages show
		// carl.
		insert("INSERT INTO Users (ID,[User]) VALUES (?,?)", 100L, "carl");
		// Game 1 is the GameID of every play that withdrawal inserts, shown on the pages as Darts.
		insert("INSERT INTO SkillGames (SkillGameID,GameName) VALUES (?,?)", 1L, "Darts");
	}

	static void insert(String sql, Object... values) throws Throwable {
		// Values bind to the ? marks in order; any failure is thrown on and fails the test.
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	/** A time on the picker's clock, that of the service's time zone. */
	static Timestamp at(String dateTime) {
		// For example 2024-08-01T09:00 becomes 14:00 UTC, as Chicago is five hours behind UTC on
		// daylight time in August.
		return Timestamp.from(LocalDateTime.parse(dateTime).atZone(ZoneId.of("America/Chicago")).toInstant());
	}

	/** The page for the day as the date-time picker submits it. */
	static String report(String method, String day) throws Throwable {
		// The range spans 12:00 AM to 11:59 PM of one day, so a row on the next day, like the
		// second dispenser session of the first test, falls outside it.
		return get("/report/" + method + "?" + form("range", day + " 12:00 AM - " + day + " 11:59 PM"), token).body();
	}

	static void transaction(long id, long cash) throws Throwable {
		// Account 7, type 0, with Created fixed at midnight of 08/01/2024 whatever day the caller
		// tests; its ID is the one the receipt or withdrawal of the same ID points at.
		insert("INSERT INTO PlayerTransactions (ID,PlayerAccountNumber,TransactionTypeValue,CashableCash,Created) VALUES (?,?,?,?,?)", id, 7L, 0, cash,
				at("2024-08-01T00:00"));
	}

	static void receipt(long id, String kiosk, int product, String created, long... denominations) throws Throwable {
		// The receipt ID doubles as its bill acceptor session ID, and every receipt carries PIN
		// 4242, which the items purchased page shows.
		insert("INSERT INTO CouponReceipts (ReceiptID,BillAcceptorSessionID,Created,DeviceName,ProductTypeValue,PIN) VALUES (?,?,?,?,?,?)", id, id, at(created),
				kiosk, product, "4242");
		// One purchase per denomination in cents, each naming the player transaction of the same
		// ID; for example 2000, 2000 and 500 sum to $45.00.
		for (long denomination : denominations)
			insert("INSERT INTO CouponPurchases (ReceiptID,Denomination,Created,PlayerTransactionID) VALUES (?,?,?,?)", id, denomination, at(created), id);
	}

	static void dispenserSession(long id, String kiosk, String opened) throws Throwable {
		// Each session opens with 100 notes of 2000 cents in cassette 1 and 50 of 500 in cassette
		// 2, worth $2,250.00, and holds 60 and 50 with 2 rejected, so 40 notes of $20, $800.00,
		// left cassette 1 and none left cassette 2.
		insert("INSERT INTO CashDispenserSessions (SessionID,DeviceName,Opened,OpenUserID,Denomination1,Denomination2,OpenCassette1,OpenCassette2,Cassette1,Cassette2,Rejected1) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?)", id, kiosk, at(opened), 100L, 2000L, 500L, 100, 50, 60, 50, 2);
	}

	static void dispenserTransaction(long id, long session, String created, long amount) throws Throwable {
		// Created and Closed are the same instant; 2 notes are requested and dispensed from
		// cassette 1, while Amount is the caller's value in cents.
		insert("INSERT INTO CashDispenserTransactions (TransactionID,SessionID,Created,Closed,Amount,Requested1,Dispensed1) VALUES (?,?,?,?,?,?,?)", id, session,
				at(created), at(created), amount, 2, 2);
	}

	/** A kiosk withdrawal of a skill game claim, with its transaction of 2,575 points of which 75 cents were kept. */
	static void withdrawal(long id, String kiosk, short status, String created, Long dispenserTransaction) throws Throwable {
		// The 2575 cashable cash is made up of the 2500-cent withdrawal plus the 75 kept cents.
		transaction(id, 2575);
		insert("INSERT INTO KeptCents (PlayerTransactionID,Cents) VALUES (?,?)", id, 75L);
		// The play is on game 1, which puts Darts on the withdrawals page.
		insert("INSERT INTO ActivityPlays (ID,Created,PlayerAccountNumber,ProductTypeValue,GameID,SequenceNumber) VALUES (?,?,?,?,?,?)", id, at(created), 7L, 1,
				1L, 3);
		// The status picks the report: 10 shows on the withdrawals page and 5 on the jammed one;
		// the dispenser transaction may be null.
		insert("INSERT INTO KioskWithdrawals (WithdrawalID,PlayerTransactionID,SequenceClaimID,Created,StatusValue,DeviceName,Amount,CashDispenserTransactionID,Closed,PIN) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?)", id, id, id, at(created), status, kiosk, 2500L, dispenserTransaction, at(created), "4242");
	}

	@Test
	void viewKioskDispensersShowWhatEachSessionDispensed() throws Throwable {
		// Only session 1 falls on 08/01; session 2, on 08/02, stays out, which leaves Count=1.
		insert("INSERT INTO Kiosks (DeviceName) VALUES (?)", "K1");
		dispenserSession(1, "K1", "2024-08-01T09:00");
		dispenserSession(2, "K1", "2024-08-02T09:00");

		String page = report("viewKioskDispensers", "08/01/2024");
		// 40 notes of $20 out of cassette 1, 60 left, 2 rejected
		assertTrue(page.contains(">K1</td>") && page.contains(">carl</td>") && page.contains(">$800.00</td>") && page.contains(">$20.00</td>"), page);
		// 60 is the count left in cassette 1 of the single session.
		assertTrue(page.contains(">40</td>") && page.contains(">60</td>") && page.contains(">Count=1</td>"), page);
	}

	@Test
	void viewKioskBillAcceptorsCountTheCouponBillsOfEachSession() throws Throwable {
		insert("INSERT INTO BillAcceptorSessions (SessionID,DeviceName,Opened,OpenUserID) VALUES (?,?,?,?)", 11L, "K2", at("2024-08-03T09:00"), 100L);
		// Product 0 with 2000 + 2000 + 500 cents gives $45.00 for the one session.
		receipt(11, "K2", 0, "2024-08-03T10:00", 2000, 2000, 500);

		String page = report("viewKioskBillAcceptors", "08/03/2024");
		assertTrue(page.contains(">K2</td>") && page.contains(">carl</td>") && page.contains(">$45.00</td>") && page.contains(">Count=1</td>"), page);
	}

	@Test
	void viewKioskBillAcceptors1CountTheBingoPurchaseBillsOfEachSession() throws Throwable {
		insert("INSERT INTO BillAcceptorSessions (SessionID,DeviceName,Opened,OpenUserID) VALUES (?,?,?,?)", 12L, "K3", at("2024-08-04T09:00"), 100L);
		// Here the bills reach the session through a bingo purchase rather than a coupon receipt:
		// 10000 + 100 cents is $101.00.
		insert("INSERT INTO KioskBingoGamePurchases (PurchaseID,BillAcceptorSessionID,Created,DeviceName) VALUES (?,?,?,?)", 12L, 12L, at("2024-08-04T10:00"), "K3");
		insert("INSERT INTO KioskBingoGameBills (PurchaseID,Denomination) VALUES (?,?)", 12L, 10000L);
		insert("INSERT INTO KioskBingoGameBills (PurchaseID,Denomination) VALUES (?,?)", 12L, 100L);

		String page = report("viewKioskBillAcceptors1", "08/04/2024");
		assertTrue(page.contains(">K3</td>") && page.contains(">$101.00</td>") && page.contains(">Count=1</td>"), page);
	}

	@Test
	void viewKioskPurchaseSummarySplitsBingoFromSkillsPerKiosk() throws Throwable {
		// $15.00 is receipt 21 of product 0 and $20.00 receipt 22 of product 1, with $35.00 their
		// sum; receipt 23 is on 08/06 and stays out.
		receipt(21, "K4", 0, "2024-08-05T10:00", 1000, 500);
		receipt(22, "K4", 1, "2024-08-05T11:00", 2000);
		receipt(23, "K4", 1, "2024-08-06T11:00", 9900);

		String page = report("viewKioskPurchaseSummary", "08/05/2024");
		assertTrue(page.contains(">K4</td>") && page.contains(">$35.00</td>") && page.contains(">$15.00</td>") && page.contains(">$20.00</td>"), page);
	}

	@Test
	void viewKioskItemsPurchasedSumsEachReceipt() throws Throwable {
		// Transaction and receipt share ID 31; the two 1000-cent bills give $20.00, and product 0
		// shows as Bingo.
		transaction(31, 2000);
		receipt(31, "K5", 0, "2024-08-07T10:00", 1000, 1000);

		String page = report("viewKioskItemsPurchased", "08/07/2024");
		assertTrue(page.contains(">4242</td>") && page.contains(">Bingo</td>") && page.contains(">$20.00</td>") && page.contains(">Count=1</td>"), page);
	}

	@Test
	void viewKioskWithdrawalsListTheCompletedOnes() throws Throwable {
		// Status 10 is listed and status 5 is not, hence Count=1.
		withdrawal(41, "K6", (short) 10, "2024-08-08T10:00", null);
		withdrawal(42, "K6", (short) 5, "2024-08-08T11:00", null);

		String page = report("viewKioskWithdrawals", "08/08/2024");
		// 2,575 points less the 75 cents kept
		assertTrue(page.contains(">Darts</td>") && page.contains(">2,575</td>") && page.contains(">$25.00</td>") && page.contains(">$0.75</td>"), page);
		assertTrue(page.contains(">Count=1</td>"), page);
	}

	@Test
	void viewKioskJammedWithdrawalsLeadToTheDispenserOfTheWithdrawal() throws Throwable {
		// Only withdrawal 51, status 5 with dispenser transaction 51, is on the jammed page; its
		// details show that transaction's 10:00 start and the $20 denomination of cassette 1.
		dispenserSession(51, "K7", "2024-08-09T08:00");
		dispenserTransaction(51, 51, "2024-08-09T10:00", 4000);
		withdrawal(51, "K7", (short) 5, "2024-08-09T10:00", 51L);
		withdrawal(52, "K7", (short) 10, "2024-08-09T11:00", null);

		String page = report("viewKioskJammedWithdrawals", "08/09/2024");
		// $25.00 is the 2500-cent amount of withdrawal 51.
		assertTrue(page.contains(">$25.00</td>") && page.contains(">Count=1</td>"), page);
		assertTrue(page.contains("/report/viewKioskWithdrawal?withdrawalID=51"), page);

		String details = get("/report/viewKioskWithdrawal?withdrawalID=51", token).body();
		assertTrue(details.contains("Dispenser: Start = 08/09/24 10:00:00 AM") && details.contains(">$20</td>") && details.contains(">K7</td>"), details);
	}

	@Test
	void kioskSummaryWeighsWithdrawalsAgainstTheDispensers() throws Throwable {
		// $50.00 is the single 5000-cent bill of receipt 61 on the same kiosk.
		receipt(61, "K8", 0, "2024-08-10T10:00", 5000);
		dispenserSession(61, "K8", "2024-08-10T08:00");
		dispenserTransaction(61, 61, "2024-08-10T10:00", 2400);
		withdrawal(61, "K8", (short) 10, "2024-08-10T10:00", 61L);

		String page = report("kioskSummary", "08/10/2024");
		assertTrue(page.contains(">K8</td>") && page.contains(">$50.00</td>"), page);
		// start 100 x $20 + 50 x $5 = $2,250.00; withdrawn $25.00 less 75 cents kept; dispensed $24.00
		assertTrue(page.contains(">$2,250.00</td>") && page.contains(">$24.25</td>") && page.contains(">$2,225.75</td>"), page);
		// $2,226.00 matches $2,250.00 less the $24.00 dispensed, and $0.25 matches $24.25 less
		// $24.00.
		assertTrue(page.contains(">$2,226.00</td>") && page.contains(">$0.25</td>"), page);
	}

	@Test
	void kioskSummaryCountsTheWithdrawalsOnceWhenTheKioskHadTwoDispenserSessions() throws Throwable {
		// Both sessions open on 08/12 with $2,250.00 each, but only session 81 has the dispenser
		// transaction and the withdrawal.
		dispenserSession(81, "K10", "2024-08-12T08:00");
		dispenserSession(82, "K10", "2024-08-12T12:00");
		dispenserTransaction(81, 81, "2024-08-12T10:00", 2400);
		withdrawal(81, "K10", (short) 10, "2024-08-12T10:00", 81L);

		String page = report("kioskSummary", "08/12/2024");
		// two starts of $2,250.00; $24.25 withdrawn once
		assertTrue(page.contains(">$4,500.00</td>") && page.contains(">$24.25</td>") && page.contains(">$4,475.75</td>"), page);
	}

	@Test
	void viewKioskItemsFixedPurchasedLeadToTheCancelledPurchase() throws Throwable {
		// Transaction 71 has 1500 cashable cash, shown as 1,500; the purchase has status 9, change
		// 500 shown as $5.00, and two 1000-cent bills shown as $20.00.
		transaction(71, 1500);
		insert("INSERT INTO KioskBingoGamePurchases (PurchaseID,PlayerTransactionID,Created,StatusValue,Change,DeviceName,PIN) VALUES (?,?,?,?,?,?,?)", 71L, 71L,
				at("2024-08-11T10:00"), 9, 500L, "K9", "4242");
		insert("INSERT INTO KioskBingoGameBills (PurchaseID,Denomination) VALUES (?,?)", 71L, 1000L);
		insert("INSERT INTO KioskBingoGameBills (PurchaseID,Denomination) VALUES (?,?)", 71L, 1000L);
		// One item row of product type 0: count 3 of Card at value 500.
		insert("INSERT INTO KioskBingoGameItems (PurchaseID,ProductTypeValue,[Count],[Name],[Value]) VALUES (?,?,?,?,?)", 71L, 0, 3, "Card", 500L);
		dispenserSession(71, "K9", "2024-08-11T08:00");
		// The dispenser transaction one minute after the purchase is the one the details page
		// shows as the dispenser start.
		dispenserTransaction(71, 71, "2024-08-11T10:01", 2000);

		String page = report("viewKioskItemsFixedPurchased", "08/11/2024");
		assertTrue(page.contains(">1,500</td>") && page.contains(">$20.00</td>") && page.contains(">$5.00</td>") && page.contains(">Count=1</td>"), page);
		assertTrue(page.contains("/report/viewKioskTransaction?purchaseID=71"), page);

		String details = get("/report/viewKioskTransaction?purchaseID=71", token).body();
		// cancelled: all $20.00 paid is shown as change, with the status Fix
		assertTrue(details.contains(">08/11/24 10:00 AM</td>") && details.contains(">Fix</td>") && details.contains(">Card</td>"), details);
		assertTrue(details.contains("Dispenser: Start = 08/11/24 10:01:00 AM") && details.contains(">$20</td>"), details);
	}

}
