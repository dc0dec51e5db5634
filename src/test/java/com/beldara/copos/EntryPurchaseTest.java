/*
 * Checks the clerk's entry purchase flow for bingo games and skill tournaments through a cart of
 * add, undo, clear, confirm and purchase requests, then reads the database to verify balances,
 * PlayerTransactions and ActivityPlays rows and the closing of an open session. The add, undo and
 * clear requests name only a game id, so the cart lives on the server between requests under the
 * clerk's login; a test opens the entry page, fills the cart, confirms, then purchases. Each test
 * makes its own clerk, games and player with distinct names and PINs, because all tests share one
 * running service and database.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;

class EntryPurchaseTest {

	/**
	 * Asks RunningService.start() for the connector on every call instead of keeping one.
	 */
	private static Connector db() throws Throwable {
		return RunningService.start().getConnector();
	}

	/**
	 * The trailing values are bound in order to the statement's ? markers.
	 */
	private static RowSet query(String sql, Object... values) throws Throwable {
		return db().executeQuery(null, null, sql, values);
	}

	/**
	 * A player with an active PIN and the given bingo and skill balances (cents), as the account pages need.
	 */
	private static long player(String pin, Short designation, long bingoBalance, long skillBalance) throws Throwable {
		// The last name is set to the PIN so the next query can find the account number, which
		// this insert leaves to the database; PINs must therefore differ between tests, or
		// getRow(0) may return another player.
		db().executeUpdate(null, null, "INSERT INTO Players (FirstName,LastName,PlayerDesignationValue,Created) VALUES (?,?,?,?)", "Ann", pin,
				designation, new Timestamp(System.currentTimeMillis()));
		long account = query("SELECT AccountNumber FROM Players WHERE LastName=?", pin).getRow(0).getBIGINT("AccountNumber");
		db().executeUpdate(null, null, "INSERT INTO PINs (PIN,PlayerAccountNumber,Created) VALUES (?,?,?)", pin, account,
				new Timestamp(System.currentTimeMillis()));
		// Balances are in cents: 3000 is shown as $30.00 on the pages.
		db().executeUpdate(null, null, "INSERT INTO Balances (PlayerAccountNumber,BingoBalance,SkillBalance) VALUES (?,?,?)", account, bingoBalance,
				skillBalance);
		return account;
	}

	/**
	 * Each test passes its own user name, so the transaction's CashierID can be matched to one
	 * Users row.
	 */
	private static String clerk(String user) throws Throwable {
		RunningService.createUser(user, "secret", "Clerk");
		return RunningService.login(user, "secret");
	}

	/**
	 * Points holds the entry price in cents, 500 for $5.00; the id is read back by name, so game
	 * names must be unique.
	 */
	private static long bingoGame(String name, long price) throws Throwable {
		db().executeUpdate(null, null, "INSERT INTO BingoGames ([Name],Points,StatusValue) VALUES (?,?,?)", name, price, 0);
		return query("SELECT BingoGameID FROM BingoGames WHERE [Name]=?", name).getRow(0).getBIGINT("BingoGameID");
	}

	@Test
	void clerkEntersABingoGame() throws Throwable {
		String token = clerk("bea");
		long early = bingoGame("Early Bird", 500);
		long late = bingoGame("Late Night", 1000);
		long account = player("11110001", null, 3000, 0);
		// An open session for the player; the purchase is expected to close it and report that it
		// did.
		db().executeUpdate(null, null, "INSERT INTO Sessions (PlayerAccountNumber,PIN,Opened) VALUES (?,?,?)", account, "11110001",
				new Timestamp(System.currentTimeMillis()));

		String page = get("/record/player/purchaseBingo?PlayerAccountNumber=" + account, token).body();
		assertTrue(page.contains("ENTER BINGO GAME") && page.contains("Early Bird") && page.contains("Late Night"), page);
		// Add links carry the BingoGameID returned by bingoGame.
		assertTrue(page.contains("/record/player/purchaseBingo/add?id=" + early), page);

		// Adding $5.00 then $10.00 and undoing must leave only the last addition removed: one
		// Early Bird at $5.00.
		post("/record/player/purchaseBingo/add?id=" + early, token, "");
		post("/record/player/purchaseBingo/add?id=" + late, token, "");
		String undone = post("/record/player/purchaseBingo/undo", token, "").body();
		assertTrue(undone.contains("\"id\":\"display\",\"value\":\"$5.00\"") && undone.contains("1 x Early Bird"), undone);
		// Clear empties the cart, so the display goes back to $0.00 and the next two adds start
		// from nothing.
		assertTrue(post("/record/player/purchaseBingo/clear", token, "").body().contains("\"id\":\"display\",\"value\":\"$0.00\""));
		post("/record/player/purchaseBingo/add?id=" + early, token, "");
		// Two Early Birds make 2 × 500 = 1000 cents, $10.00, and the remaining balance is 3000 −
		// 1000 = 2000 cents, $20.00.
		String added = post("/record/player/purchaseBingo/add?id=" + early, token, "").body();
		assertTrue(added.contains("\"id\":\"display\",\"value\":\"$10.00\"") && added.contains("Balance Remaining: $20.00"), added);

		String confirm = post("/record/player/purchaseBingo/confirm?playerAccountNumber=" + account, token, "").body();
		assertTrue(confirm.contains("\"id\":\"confirm\"") && confirm.contains("$10.00") && confirm.contains("\"id\":\"modal\",\"value\":\"show\""),
				confirm);

		// The purchase reply must report success and the closed session, and carry a script that
		// prints the receipt.
		String done = post("/record/player/purchaseBingo?playerAccountNumber=" + account, token, "").body();
		assertTrue(done.contains("\"id\":\"successText\"") && done.contains("Existing game terminal session closed"), done);
		assertTrue(done.contains("\"change\":\"script\"") && done.contains("window.external.PrintDocument") && done.contains("Purchase Receipt"), done);

		// 3000 − 1000 leaves 2000 cents of bingo balance.
		assertEquals(2000, query("SELECT BingoBalance FROM Balances WHERE PlayerAccountNumber=?", account).getRow(0).getBIGINT("BingoBalance"));
		// One transaction holds the whole purchase: type 10, the 1000-cent total as CashableCash,
		// product 0 for bingo, and the clerk's user id as cashier.
		Row entry = query("SELECT * FROM PlayerTransactions WHERE PlayerAccountNumber=?", account).getRow(0);
		assertEquals(10, entry.getSMALLINT("TransactionTypeValue"));
		assertEquals(1000, entry.getBIGINT("CashableCash"));
		assertEquals(0, entry.getSMALLINT("ProductTypeValue"));
		assertEquals(query("SELECT ID FROM Users WHERE [User]=?", "bea").getRow(0).getBIGINT("ID"), entry.getBIGINT("CashierID"));
		// Two units of the same bingo game still yield a single ActivityPlays row, with no GameID,
		// linked to the purchase transaction.
		RowSet plays = query("SELECT * FROM ActivityPlays WHERE PlayerAccountNumber=?", account);
		assertEquals(1, plays.size());
		assertEquals(0, plays.getRow(0).getSMALLINT("ProductTypeValue"));
		assertNull(plays.getRow(0).getNullableBIGINT("GameID"));
		assertEquals(entry.getBIGINT("ID"), plays.getRow(0).getBIGINT("PurchasePlayerTransactionID"));
		assertNotNull(query("SELECT Closed FROM Sessions WHERE PlayerAccountNumber=?", account).getRow(0).getTIMESTAMP("Closed"));
	}

	@Test
	void vipPlayerEntersASkillTournamentOnceForEachUnit() throws Throwable {
		String token = clerk("cal");
		long now = System.currentTimeMillis();
		// The start and end lie an hour either side of now, so the tournament is current when the
		// page is read; the entry price is 1500 cents.
		db().executeUpdate(null, null, "INSERT INTO CouponTournaments ([Name],StatusValue,Start,[End],EntryPrice,TournamentTypeValue) VALUES (?,?,?,?,?,?)",
				"Daily Cup", 0, new Timestamp(now - 3600000), new Timestamp(now + 3600000), 1500, 0);
		long tournament = query("SELECT TournamentID FROM CouponTournaments WHERE [Name]=?", "Daily Cup").getRow(0).getBIGINT("TournamentID");
		long account = player("22220001", (short) 1, 0, 5000);

		String page = get("/record/player/tournament/enter?PlayerAccountNumber=" + account, token).body();
		assertTrue(page.contains("ENTER SKILL TOURNAMENT") && page.contains("Daily Cup"), page);

		// The tournament is added through the same add request as a bingo game, keyed by its
		// TournamentID.
		post("/record/player/purchaseBingo/add?id=" + tournament, token, "");
		post("/record/player/purchaseBingo/add?id=" + tournament, token, "");
		// 2 × 1500 = 3000 cents, shown as $30.00.
		assertTrue(post("/record/player/purchaseBingo/confirm?playerAccountNumber=" + account, token, "").body().contains("$30.00"));
		String done = post("/record/player/purchaseBingo?playerAccountNumber=" + account, token, "").body();
		assertTrue(done.contains("window.external.PrintDocument"), done);

		// 5000 − 3000 leaves 2000 cents of skill balance; the bingo balance is not touched.
		assertEquals(2000, query("SELECT SkillBalance FROM Balances WHERE PlayerAccountNumber=?", account).getRow(0).getBIGINT("SkillBalance"));
		Row entry = query("SELECT * FROM PlayerTransactions WHERE PlayerAccountNumber=?", account).getRow(0);
		assertEquals(10, entry.getSMALLINT("TransactionTypeValue"));
		assertEquals(3000, entry.getBIGINT("CashableCash"));
		assertEquals(1, entry.getSMALLINT("ProductTypeValue"));
		// Unlike bingo, each tournament unit gets its own ActivityPlays row carrying the
		// tournament id, product 1 and the purchase transaction, so two units give two rows.
		RowSet plays = query("SELECT * FROM ActivityPlays WHERE PlayerAccountNumber=? AND GameID=? AND ProductTypeValue=? AND PurchasePlayerTransactionID=?",
				account, tournament, 1, entry.getBIGINT("ID"));
		assertEquals(2, plays.size());
	}

	@Test
	void purchaseBeyondTheBalanceIsRefused() throws Throwable {
		String token = clerk("dee");
		// A 2500-cent game against a 2000-cent balance, so even one unit is too much.
		long game = bingoGame("Jackpot", 2500);
		long account = player("33330001", null, 2000, 0);

		String page = get("/record/player/purchaseBingo?PlayerAccountNumber=" + account, token).body();
		assertTrue(page.contains("Insufficient Bingo GC Balance"), page);

		post("/record/player/purchaseBingo/add?id=" + game, token, "");
		// The refused purchase must change nothing: balance, transactions and plays are checked as
		// before.
		assertNotEquals(200, post("/record/player/purchaseBingo?playerAccountNumber=" + account, token, "").statusCode());
		assertEquals(2000, query("SELECT BingoBalance FROM Balances WHERE PlayerAccountNumber=?", account).getRow(0).getBIGINT("BingoBalance"));
		assertEquals(0, query("SELECT * FROM PlayerTransactions WHERE PlayerAccountNumber=?", account).size());
		assertEquals(0, query("SELECT * FROM ActivityPlays WHERE PlayerAccountNumber=?", account).size());
	}

}
