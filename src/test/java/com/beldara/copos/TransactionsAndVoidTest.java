/*
 * Checks the clerk's player transaction page and the voiding of an entry purchase. Helpers write
 * players, PINs, balances and player transactions with backdated Created times, so each row falls
 * inside or outside the windows the page applies. The void is then driven through the confirm and
 * void posts, whose JSON replies are searched as text, and the tests read back the transaction,
 * balance and play rows.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;

class TransactionsAndVoidTest {

	/**
	 * Milliseconds in a minute, used to backdate transactions by minutesAgo.
	 */
	private static final long MINUTE = 60000L;

	private static Connector db() throws Throwable {
		return RunningService.start().getConnector();
	}

	private static RowSet query(String sql, Object... values) throws Throwable {
		return db().executeQuery(null, null, sql, values);
	}

	/**
	 * A player with an active PIN and a bingo balance of $20.00.
	 */
	private static long player(String pin) throws Throwable {
		// The PIN doubles as the last name so the account number can be found by it, which means
		// each player needs a distinct PIN.
		db().executeUpdate(null, null, "INSERT INTO Players (FirstName,LastName) VALUES (?,?)", "Cy", pin);
		long account = query("SELECT AccountNumber FROM Players WHERE LastName=?", pin).getRow(0).getBIGINT("AccountNumber");
		db().executeUpdate(null, null, "INSERT INTO PINs (PIN,PlayerAccountNumber) VALUES (?,?)", pin, account);
		db().executeUpdate(null, null, "INSERT INTO Balances (PlayerAccountNumber,BingoBalance) VALUES (?,?)", account, 2000);
		return account;
	}

	/**
	 * A player transaction of the type (10 Entry, 1 Withdrawal) for the bingo product, minutesAgo old.
	 */
	private static long transaction(long account, int type, long amount, long minutesAgo, String cashier) throws Throwable {
		// A null cashier stores no CashierID; otherwise the user's ID is looked up by user name.
		Long cashierID = cashier == null ? null : query("SELECT ID FROM Users WHERE [User]=?", cashier).getRow(0).getBIGINT("ID");
		db().executeUpdate(null, null,
				"INSERT INTO PlayerTransactions (PlayerAccountNumber,TransactionTypeValue,CashableCash,NonCashableCash,Points,ProductTypeValue,CashierID,Created) VALUES (?,?,?,?,?,?,?,?)",
				account, type, amount, 0, 0, 0, cashierID, new Timestamp(System.currentTimeMillis() - minutesAgo * MINUTE));
		// The newest ID is read back, so no other transaction may be inserted between the two
		// statements.
		return query("SELECT MAX(ID) AS ID FROM PlayerTransactions").getRow(0).getBIGINT("ID");
	}

	private static String clerk(String user) throws Throwable {
		RunningService.createUser(user, "secret", "Clerk");
		return RunningService.login(user, "secret");
	}

	@Test
	void clerkSeesTheLastSixtyDaysWithVoidButtonsInsideTheWindow() throws Throwable {
		String token = clerk("hana");
		long account = player("66660001");
		// Ages of 5 and 10 minutes fall inside the void window, 4 hours is listed but past it, and
		// 61 days is outside the sixty days shown.
		long entry = transaction(account, 10, 1500, 5, "hana");
		long withdrawal = transaction(account, 1, 700, 10, "hana");
		long expired = transaction(account, 10, 900, 4 * 60, "hana");
		long old = transaction(account, 10, 800, 61 * 24 * 60, "hana");

		String page = get("/record/player/transactions/view?playerAccountNumber=" + account, token).body();
		assertTrue(page.contains("PLAYER TRANSACTIONS") && page.contains("hana") && page.contains("$15.00") && page.contains("$7.00"), page);
		assertTrue(page.contains(">" + withdrawal + "<") && page.contains("Withdrawal"), page);
		// The entry inside the window gets a void button that posts to the confirm URL with the
		// account number and transaction ID.
		assertTrue(page.contains("Remoting.post('/record/player/account/voidTransaction/confirm?playerAccountNumber=" + account + "&id=" + entry + "')"), page);
		assertTrue(page.contains(">" + expired + "<") && page.contains("Void Window Expired"), page);
		// The expired entry shows its ID and Void Window Expired but no void link; the 61-day
		// entry and its $8.00 are absent.
		assertFalse(page.contains("&id=" + expired + "'"), page);
		assertFalse(page.contains(">" + old + "<") || page.contains("$8.00"), page);
	}

	@Test
	void clerkVoidsAnEntryPurchaseOnlyOnce() throws Throwable {
		String token = clerk("ivan");
		long account = player("77770001");
		long entry = transaction(account, 10, 1000, 1, "ivan");
		// An unrecorded play bought by this entry lets the test check that voiding sets its
		// Recorded time.
		db().executeUpdate(null, null, "INSERT INTO ActivityPlays (Created,PlayerAccountNumber,ProductTypeValue,ItemCount,PurchasePlayerTransactionID) VALUES (?,?,?,?,?)",
				new Timestamp(System.currentTimeMillis() - MINUTE), account, 0, 0, entry);

		// The confirm reply fills and shows the page modal with the VOID PURCHASE prompt for
		// $10.00.
		String confirm = post("/record/player/account/voidTransaction/confirm", token, form("playerAccountNumber", "" + account, "id", "" + entry)).body();
		assertTrue(confirm.contains("\"id\":\"pageModalHtml\"") && confirm.contains("VOID PURCHASE") && confirm.contains("$10.00"), confirm);
		assertTrue(confirm.contains("\"id\":\"pageModal\",\"value\":\"show\""), confirm);

		String voided = post("/record/player/account/voidTransaction", token, form("playerAccountNumber", "" + account, "id", "" + entry)).body();
		assertTrue(voided.contains("window.external.PrintDocument") && voided.contains("/record/player/transactions/view?playerAccountNumber\\u003d" + account), voided);
		// The entry is marked type 12, and a type 11 transaction for 1000 points back to it
		// through ExternalTransactionID with the voiding clerk as cashier; the 1000 returns to the
		// bingo balance, so 2000 plus 1000 makes 3000.
		assertEquals(12, query("SELECT TransactionTypeValue FROM PlayerTransactions WHERE ID=?", entry).getRow(0).getSMALLINT("TransactionTypeValue"));
		Row voidRow = query("SELECT * FROM PlayerTransactions WHERE ExternalTransactionID=?", entry).getRow(0);
		assertEquals(11, voidRow.getSMALLINT("TransactionTypeValue"));
		assertEquals(1000, voidRow.getBIGINT("CashableCash"));
		assertEquals(query("SELECT ID FROM Users WHERE [User]=?", "ivan").getRow(0).getBIGINT("ID"), voidRow.getBIGINT("CashierID"));
		assertEquals(3000, query("SELECT BingoBalance FROM Balances WHERE PlayerAccountNumber=?", account).getRow(0).getBIGINT("BingoBalance"));
		assertNotNull(query("SELECT Recorded FROM ActivityPlays WHERE PurchasePlayerTransactionID=?", entry).getRow(0).getTIMESTAMP("Recorded"));

		// A second void is refused with an issue message and no receipt; the balance stays at
		// 3000, and the account still has only the entry and its void.
		String again = post("/record/player/account/voidTransaction", token, form("playerAccountNumber", "" + account, "id", "" + entry)).body();
		assertTrue(again.contains("Issue: 5464") && !again.contains("PrintDocument"), again);
		assertEquals(3000, query("SELECT BingoBalance FROM Balances WHERE PlayerAccountNumber=?", account).getRow(0).getBIGINT("BingoBalance"));
		assertEquals(2, query("SELECT ID FROM PlayerTransactions WHERE PlayerAccountNumber=?", account).size());
	}

}
