/*
 * Checks the cashier-session, POS and kiosk summary, community-prize and date-picker report pages
 * through the public HTTP server. managerAndCashier runs once and creates a manager whose login
 * token every report call carries. It also inserts user 100, carl, whom the drawer session and
 * player transactions name as cashier. Each test writes its rows straight through the service's
 * connector, requests a report page and searches the HTML for exact cells such as ">$230.00</td>",
 * so the assertions depend on how the report formats money and counts. Times are built in the zone
 * the service is configured with, so the rows fall on the intended side of each range bound.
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

class OtherReportsTest {

	/**
	 * Manager session token, set once before all tests and shared by them; the service starts only
	 * once, so rows one test inserts stay visible to the others.
	 */
	private static String token;

	@BeforeAll
	static void managerAndCashier() throws Throwable {
		RunningService.createUser("ned", "secret", "Clerk", "Manager");
		// login returns null when no X-Token cookie comes back, and every report request would
		// then go out without a session.
		token = RunningService.login("ned", "secret");
		// The fixed ID 100 lets the CashierID 100 of later rows render as "carl" in report cells.
		insert("INSERT INTO Users (ID,[User]) VALUES (?,?)", 100L, "carl");
	}

	static void insert(String sql, Object... values) throws Throwable {
		// Writes directly to the service's database without going through HTTP; start() only
		// launches the service on its first call and returns it afterwards.
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	/** A time on the picker's clock, that of the service's time zone. */
	static Timestamp at(String dateTime) {
		// Reads the ISO local date-time in America/Chicago, the zone RunningService writes into
		// the configuration, so a picker time of 09:00 and the stored instant mean the same
		// moment.
		return Timestamp.from(LocalDateTime.parse(dateTime).atZone(ZoneId.of("America/Chicago")).toInstant());
	}

	static String report(String method, String query) throws Throwable {
		// A null query sends no range parameter, so the report falls back to its own default;
		// otherwise the range is URL-encoded as "range=...".
		return get("/report/" + method + (query == null ? "" : "?" + form("range", query)), token).body();
	}

	/** A cash drawer transaction of the given type holding count bills of the denomination. */
	static void drawerTransaction(long id, int type, long count, int denomination) throws Throwable {
		// Every transaction belongs to drawer session 1 and is created at 09:00, inside that
		// session's 08:00 to 16:00 window.
		insert("INSERT INTO CashDrawerTransactions (ID,CashDrawerSessionID,TransactionTypeValue,Created) VALUES (?,?,?,?)", id, 1L, type, at("2024-09-01T09:00"));
		// The value is count times denomination in cents; for example 10 × 2000 = 20000, shown as
		// $200.00.
		insert("INSERT INTO CashDrawerTransactionAmounts (TransactionID,Denomination,[Count]) VALUES (?,?,?)", id, denomination, count);
	}

	@Test
	void cashierSessions2BalancesEachDrawerSession() throws Throwable {
		insert("INSERT INTO CashDrawers (ID,[Name]) VALUES (?,?)", 1L, "Drawer A");
		insert("INSERT INTO CashDrawerSessions (ID,CashierID,CashDrawerID,Opened,Closed) VALUES (?,?,?,?,?)", 1L, 100L, 1L, at("2024-09-01T08:00"),
				at("2024-09-01T16:00"));
		drawerTransaction(1, 2, 10, 2000);
		drawerTransaction(2, 0, 1, 5000);
		drawerTransaction(3, 1, 2, 1000);
		// Transaction 4 holds 1 × 22500 = $225.00; the expected balance is 20000 + 5000 − 2000 =
		// 23000, and 22500 − 23000 = −500 is rendered as "$-5.00".
		drawerTransaction(4, 3, 1, 22500);

		// The range spans the whole day of the session, so the session and all four transactions
		// fall inside it.
		String page = report("cashierSessions2", "09/01/2024 12:00 AM - 09/02/2024 12:00 AM");
		// opened with $200.00, $50.00 in, $20.00 out: $230.00 expected, $225.00 bled at close
		assertTrue(page.contains(">carl</td>") && page.contains(">Drawer A</td>") && page.contains(">$200.00</td>"), page);
		assertTrue(page.contains(">$230.00</td>") && page.contains(">$225.00</td>") && page.contains(">$-5.00</td>"), page);
	}

	@Test
	void posKioskSummary2HasARowForEachKioskAndEachCashier() throws Throwable {
		insert("INSERT INTO CouponReceipts (ReceiptID,Created,DeviceName,ProductTypeValue) VALUES (?,?,?,?)", 1L, at("2024-09-02T10:00"), "K1", 0);
		insert("INSERT INTO CouponPurchases (ReceiptID,Denomination,Created) VALUES (?,?,?)", 1L, 3000L, at("2024-09-02T10:00"));
		// K1 nets 3000 of coupon purchase minus 1000 withdrawn, which gives the $20.00 cell.
		insert("INSERT INTO KioskWithdrawals (Created,StatusValue,DeviceName,Amount) VALUES (?,?,?,?)", at("2024-09-02T11:00"), 10, "K1", 1000L);
		String transaction = "INSERT INTO PlayerTransactions (PlayerAccountNumber,TransactionTypeValue,CashableCash,CashierID,Created) VALUES (?,?,?,?,?)";
		// carl nets 5000 (type 0) minus 1500 (type 1) = $35.00.
		insert(transaction, 7L, 0, 5000L, 100L, at("2024-09-02T12:00"));
		insert(transaction, 7L, 1, 1500L, 100L, at("2024-09-02T13:00"));
		// This row is at noon the day after the range starts, past the midnight end of the range,
		// so its $99.00 is left out of every total.
		insert(transaction, 7L, 0, 9900L, 100L, at("2024-09-03T12:00"));

		String page = report("POSKioskSummary2", "09/02/2024 12:00 AM - 09/03/2024 12:00 AM");
		// K1 holds $20.00, carl $35.00
		assertTrue(page.contains(">K1</td>") && page.contains(">$30.00</td>") && page.contains(">$10.00</td>") && page.contains(">$20.00</td>"), page);
		assertTrue(page.contains(">carl</td>") && page.contains(">$50.00</td>") && page.contains(">$15.00</td>") && page.contains(">$35.00</td>"), page);
		// $55.00 is K1's $20.00 plus carl's $35.00.
		assertTrue(page.contains(">$55.00</td>"), page);
	}

	@Test
	void communityPrizePagesListOpenAndAwardedPrizes() throws Throwable {
		String prize = "INSERT INTO CommunityPrizes (ID,BaseAmount,ProgressiveAmount,Created,Awarded,ActivePrize,PresencePrize) VALUES (?,?,?,?,?,?,?)";
		// Prize 1 is open at 1000 + 250 = 1,250 and prize 2 at 500 + 0 = 500; the 1,750 cell is
		// their sum.
		insert(prize, 1L, 1000L, 250L, at("2024-09-04T10:00"), null, null, null);
		insert(prize, 2L, 500L, 0L, at("2024-09-04T11:00"), null, null, null);
		// Prize 3 is awarded, at 2000 + 777 = 2,777, with 1500 and 1277 as its ActivePrize and
		// PresencePrize.
		insert(prize, 3L, 2000L, 777L, at("2024-09-01T10:00"), at("2024-09-03T10:00"), 1500L, 1277L);
		insert("INSERT INTO ActiveCommunityPrizeWinners (CommunityPrizeID,PlayerTransactionID) VALUES (?,?)", 3L, 31L);
		// Two active winners for prize 3 give the ">2</td>" count on the past page.
		insert("INSERT INTO ActiveCommunityPrizeWinners (CommunityPrizeID,PlayerTransactionID) VALUES (?,?)", 3L, 32L);
		insert("INSERT INTO PresenceCommunityPrizeWinners (CommunityPrizeID,PlayerTransactionID) VALUES (?,?)", 3L, 33L);

		String active = report("viewActiveCommunityPrizes", null);
		// open prizes of 1,250 and 500
		assertTrue(active.contains(">1,250</td>") && active.contains(">1,750</td>") && !active.contains(">2,777</td>"), active);

		String past = report("viewPastCommunityPrizes", null);
		// The awarded time appears in MM/dd/yy h:mm a form on the service's clock.
		assertTrue(past.contains(">2,777</td>") && past.contains(">09/03/24 10:00 AM</td>") && past.contains(">1,277</td>") && past.contains(">2</td>"), past);
		assertTrue(!past.contains(">1,250</td>"), past);
	}

	@Test
	void pickerRangesFollowTheDateOfTheServicesZone() throws Throwable {
		// Takes "now" in the service's zone rather than the JVM default, so near midnight the
		// expected day still matches the picker's.
		LocalDateTime now = LocalDateTime.now(ZoneId.of("America/Chicago"));
		String page = report("vendorSales", null);
		String firstOfMonth = now.withDayOfMonth(1).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		// (?s) lets "." match across newlines, and [^\]]* requires the first-of-month date to
		// follow the label before any closing bracket.
		assertTrue(page.matches("(?s).*This Month to Date[^\\]]*" + firstOfMonth + ".*"), page);
		String today = now.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		assertTrue(page.matches("(?s).*This Gaming Day[^\\]]*" + today + ".*"), page);
	}

}
