/*
 * Drives the cashier station over HTTP against the running service and checks both the pages and
 * the database rows they leave. Drawer A is inserted once and its ID is shared. Each test creates
 * its own cashier, signs in on that drawer and then finds the session by user name, so user names
 * must differ between tests. Every later request sends the token taken from the X-Token cookie of
 * the login reply. Helpers read tables directly through the service's connector, and status()
 * fetches the drawer figures the service computes, all amounts in cents.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;

/**
 * A cashier's day on the cash drawer station: sign in on a drawer, player accounts, cash sales, draws and
 * returns, the drawer status, sign out and the reprint.
 */
class CashierStationTest {

	/**
	 * ID of Drawer A; every sign-in in these tests opens its session on it.
	 */
	private static long drawer;

	@BeforeAll
	static void drawer() throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, "INSERT INTO CashDrawers ([Name]) VALUES (?)", "Drawer A");
		// The insert supplies no ID, so the generated one is read back by name.
		drawer = query("SELECT ID FROM CashDrawers WHERE [Name]=?", "Drawer A").getRow(0).getBIGINT("ID");
	}

	static RowSet query(String sql, Object... values) throws Throwable {
		return RunningService.start().getConnector().executeQuery(null, null, sql, values);
	}

	static long id(String sql, Object... values) throws Throwable {
		return query(sql, values).getRow(0).getBIGINT("ID");
	}

	static HttpResponse<String> signIn(String user, String... fields) throws Throwable {
		// The password is always secret. Extra fields are appended only when given, so
		// signIn("oli") posts just user and password.
		return post("/login", null, form("user", user, "password", "secret") + (fields.length > 0 ? "&" + form(fields) : ""));
	}

	static String token(HttpResponse<String> response) {
		// Takes the value after the 8 characters of "X-Token=" up to the first ';', or null when
		// the reply sets no such cookie, as after a refused sign-in.
		return response.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("X-Token=")).map(c -> c.substring(8).split(";")[0]).findFirst()
				.orElse(null);
	}

	/** A cashier signed in on the drawer with 5 x $20 and 4 x $1 in it; the token of the session. */
	static String cashier(String user) throws Throwable {
		RunningService.createUser(user, "secret", "Cashier");
		// Each call creates a new user, so a name can be used only once.
		return token(signIn(user, "cashDrawerID", String.valueOf(drawer), "b20", "5", "b1", "4"));
	}

	static long session(String user) throws Throwable {
		// Takes the first session row of the user; each test signs its user in once.
		return id("SELECT CashDrawerSessions.ID FROM CashDrawerSessions JOIN Users ON Users.ID=CashierID WHERE [User]=?", user);
	}

	static long count(long session, int denomination) throws Throwable {
		// Denominations are in cents, such as 2000 for $20 and 100 for $1; the value read is the
		// number of bills of that denomination the session's drawer holds now.
		return query("SELECT [Count] FROM CashDrawerAmounts WHERE SessionID=? AND Denomination=?", session, denomination).getRow(0).getBIGINT("Count");
	}

	@Test
	void cashierSignsInOnADrawerWithAnOpeningCount() throws Throwable {
		// The sign-in page lists the drawers to choose from.
		assertTrue(get("/login", null).body().contains("Drawer A"));
		RunningService.createUser("amy", "secret", "Cashier");
		HttpResponse<String> response = signIn("amy", "cashDrawerID", String.valueOf(drawer), "b20", "5", "b1", "4");
		String page = response.body();
		assertNotNull(token(response));
		// 5 x $20 + 4 x $1 = $104.00. The main page links to the draw and account pages and
		// carries a Session Start print job.
		assertTrue(page.contains("/user/cashDrawer/fill") && page.contains("/player/account/create") && page.contains("Cash Drawer Balance $104.00"), page);
		assertTrue(page.contains("window.external.PrintDocuments") && page.contains("Session Start"), page);

		long session = session("amy");
		Row opened = query("SELECT * FROM CashDrawerSessions WHERE ID=?", session).getRow(0);
		assertEquals(drawer, opened.getBIGINT("CashDrawerID"));
		// A fresh session has no Closed time.
		assertNull(opened.getTIMESTAMP("Closed"));
		assertEquals(5, count(session, 2000));
		assertEquals(4, count(session, 100));
		// The opening count is both the opening amount and the current amount: 10000 + 400 = 10400
		// cents.
		UserPageController.CashDrawerStatus status = status(session);
		assertEquals(10400, status.openingAmount);
		assertEquals(10400, status.cashDrawerAmount);
	}

	static UserPageController.CashDrawerStatus status(long session) throws Throwable {
		// The accessor is closed when the block ends; the returned status is only read afterwards.
		try (org.ralledor.sqldb.Accessor accessor = RunningService.start().getConnector().openAccessor(null)) {
			return RunningService.start().getCashDrawerStatus(null, accessor, session);
		}
	}

	@Test
	void signInIsRefusedWithoutPasswordRoleOrDrawer() throws Throwable {
		RunningService.createUser("bob", "secret", "Cashier");
		RunningService.createUser("oli", "secret", "Operator");
		// A wrong password gets the full message, while a user with only the Operator role is
		// checked against the shorter prefix.
		assertTrue(post("/login", null, form("user", "bob", "password", "wrong")).body().contains("Unable to login. Invalid user or password."));
		assertTrue(signIn("oli").body().contains("Unable to login."));
		// A cashier who picks no drawer gets neither a token nor a session row.
		HttpResponse<String> noDrawer = signIn("bob");
		assertTrue(noDrawer.body().contains("No cash drawer selected"), noDrawer.body());
		assertNull(token(noDrawer));
		assertEquals(0, query("SELECT * FROM CashDrawerSessions JOIN Users ON Users.ID=CashierID WHERE [User]=?", "bob").size());
		// Without a token, the main page redirects to /login.
		HttpResponse<String> noSession = get("/user/main", null);
		assertEquals(302, noSession.statusCode());
		assertEquals("/login", noSession.headers().firstValue("Location").orElse(null));
	}

	@Test
	void cashierCreatesAFullAndAQuickAccount() throws Throwable {
		String token = cashier("cat");
		long session = session("cat");
		String fields = form("lastName", "Lee", "dateOfBirth", "04/05/1980", "city", "Reno", "playerDesignation", "VIP");
		// A blank first name is refused even though the other fields are valid.
		assertTrue(post("/player/account/create", token, form("firstName", " ") + "&" + fields).body().contains("Enter the first and the last name."));
		String young = post("/player/account/create", token, form("firstName", "Kid", "lastName", "Lee", "dateOfBirth", "01/01/2020")).body();
		// A 2020 birth date is refused because of the 19-year minimum age.
		assertTrue(young.contains("The player must be at least 19 years old."), young);
		// An ISO date is refused; only MM/DD/YYYY is accepted.
		assertTrue(post("/player/account/create", token, form("firstName", "Ann", "lastName", "Lee", "dateOfBirth", "1980-04-05")).body()
				.contains("Enter the date of birth as MM/DD/YYYY."));
		// None of the three refused requests left a player row behind.
		assertEquals(0, query("SELECT * FROM Players WHERE LastName=?", "Lee").size());

		String page = post("/player/account/create", token, form("firstName", "Ann") + "&" + fields).body();
		// A full account gets a PIN row and a balance row, both joined here. The player row
		// records the drawer session that created it.
		Row player = query("SELECT * FROM Players JOIN PINs ON PINs.PlayerAccountNumber=Players.AccountNumber JOIN Balances ON Balances.PlayerAccountNumber=Players.AccountNumber WHERE LastName=?",
				"Lee").getRow(0);
		String pin = player.getVARCHAR("PIN");
		assertEquals(8, pin.length());
		assertEquals(session, player.getBIGINT("CashDrawerSessionID"));
		assertEquals("Reno", player.getVARCHAR("City"));
		// The VIP designation is stored as 1.
		assertEquals(1, player.getSMALLINT("PlayerDesignationValue"));
		assertTrue(page.contains("PLAYER INFO") && page.contains(pin) && page.contains("New Account") && page.contains("PURCHASE WITH CASH"), page);

		// An empty post creates a quick account with an empty first name. Together with Ann's
		// account, the session has created two PINs.
		String quick = post("/player/account/create/PIN", token, "").body();
		Row quickPlayer = query("SELECT * FROM Players JOIN PINs ON PINs.PlayerAccountNumber=Players.AccountNumber WHERE FirstName=''").getRow(0);
		assertTrue(quick.contains(quickPlayer.getVARCHAR("PIN")), quick);
		assertEquals(2, status(session).PINsCreated);
	}

	@Test
	void cashierLooksPlayersUpByNameAndPINIntoThePOSPage() throws Throwable {
		String token = cashier("dan");
		post("/player/account/create", token, form("firstName", "Zed", "lastName", "Quill", "dateOfBirth", "01/01/1990"));
		long account = query("SELECT AccountNumber FROM Players WHERE LastName=?", "Quill").getRow(0).getBIGINT("AccountNumber");
		String pin = query("SELECT PIN FROM PINs WHERE PlayerAccountNumber=?", account).getRow(0).getVARCHAR("PIN");

		String byName = get("/player/account/lookup", token).body();
		assertTrue(byName.contains("LOOKUP PLAYER ACCOUNT") && byName.contains("posMode"), byName);
		String found = post("/record/player/account/lookup/name", token, form("name", "zed quill", "posMode", "true")).body();
		assertTrue(found.contains("\"/player/account?playerAccountNumber\\u003d" + account + "\\\""), found);
		assertTrue(get("/player/PIN/lookup", token).body().contains("LOOKUP PLAYER ACCOUNT BY PIN"));
		// The PIN without its first two characters still finds the account.
		found = post("/record/player/PIN/lookup", token, form("PIN", pin.substring(2), "posMode", "true")).body();
		assertTrue(found.contains("\"/player/account?playerAccountNumber\\u003d" + account + "\\\""), found);
		assertTrue(get("/player/account?playerAccountNumber=" + account, token).body().contains(pin));
		assertTrue(get("/player/account/logout/PIN", token).body().contains("LOGOUT PIN"));
		assertEquals(200, get("/games/record", token).statusCode());
	}

	@Test
	void cashierSellsBingoAndTournamentCreditsForCashThenEntries() throws Throwable {
		String token = cashier("eve");
		long session = session("eve");
		post("/player/account/create", token, form("firstName", "Bo", "lastName", "Cash", "dateOfBirth", "01/01/1990", "playerDesignation", "VIP"));
		long account = query("SELECT AccountNumber FROM Players WHERE LastName=?", "Cash").getRow(0).getBIGINT("AccountNumber");
		String page = get("/player/account?playerAccountNumber=" + account, token).body();
		// The link may be written with &amp; or with a bare &, and either form passes.
		assertTrue(page.contains("/record/player/purchaseBingo?PlayerAccountNumber=" + account + "&amp;posMode=true")
				|| page.contains("/record/player/purchaseBingo?PlayerAccountNumber=" + account + "&posMode=true"), page);

		// The state holds counts per bill and a stack of amounts in cents. Adding 2000 to one $5
		// bill shows $25.00 and a line for the new $20.
		String added = post("/player/account?" + form("playerAccountNumber", String.valueOf(account), "add", "2000", "state", "{\"b5\":1,\"stack\":[500]}"), token, "").body();
		assertTrue(added.contains("\"id\":\"display\",\"value\":\"$25.00\"") && added.contains("1 x $20.00 \\u003d $20.00"), added);
		// Confirming with productType Bingo and bills of $20 + $5 buys $25 of bingo credit and
		// prints a receipt.
		String bingo = post("/player/account?" + form("playerAccountNumber", String.valueOf(account), "confirm", "true", "productType", "Bingo", "state",
				"{\"b20\":1,\"b5\":1,\"stack\":[2000,500]}"), token, "").body();
		assertTrue(bingo.contains("Bingo GC purchased: $25.00") && bingo.contains("window.external.PrintDocuments"), bingo);
		// A Skills purchase confirmed in the same request that adds $10.
		post("/player/account?" + form("playerAccountNumber", String.valueOf(account), "confirm", "true", "productType", "Skills", "add", "1000"), token, "");

		Row balance = query("SELECT * FROM Balances WHERE PlayerAccountNumber=?", account).getRow(0);
		assertEquals(2500, balance.getBIGINT("BingoBalance"));
		assertEquals(1000, balance.getBIGINT("SkillBalance"));
		RowSet purchases = query("SELECT * FROM PlayerTransactions WHERE PlayerAccountNumber=? AND TransactionTypeValue=0 ORDER BY ID", account);
		assertEquals(2, purchases.size());
		// Ordered by ID, the bingo purchase has product type 0 and the skills purchase 1.
		assertEquals(0, purchases.getRow(0).getSMALLINT("ProductTypeValue"));
		assertEquals(1, purchases.getRow(1).getSMALLINT("ProductTypeValue"));
		// The drawer deposit refers back to the player purchase by its ID.
		assertEquals(String.valueOf(purchases.getRow(0).getBIGINT("ID")),
				query("SELECT * FROM CashDrawerTransactions WHERE CashDrawerSessionID=? AND TransactionTypeValue=0 ORDER BY ID", session).getRow(0).getVARCHAR("ExternalTransactionID"));
		// The bingo sale put one more $20 bill in the drawer: 5 + 1 = 6.
		assertEquals(6, count(session, 2000));
		// 10400 + 2500 + 1000 = 13900 cents.
		assertEquals(13900, status(session).cashDrawerAmount);
		String report = get("/report/purchases?" + form("range", "01/01/2000 12:00 AM - 01/01/2100 12:00 AM"), token).body();
		assertTrue(report.contains(">eve</td>") && report.contains(">$25.00</td>") && report.contains(">$10.00</td>") && report.contains("Count=2"), report);

		// the clerk's entry page in POS mode leads back to the POS pages
		RunningService.start().getConnector().executeUpdate(null, null, "INSERT INTO BingoGames ([Name],Points,StatusValue) VALUES (?,?,?)", "Early Bird", 500, 0);
		// In POS mode, the entry page lists the game and links back to the main page and to this
		// player's account.
		String entry = get("/record/player/purchaseBingo?PlayerAccountNumber=" + account + "&posMode=true", token).body();
		assertTrue(entry.contains("Early Bird") && entry.contains("/user/main") && entry.contains("/player/account?playerAccountNumber=" + account), entry);
		long game = query("SELECT BingoGameID FROM BingoGames WHERE [Name]=?", "Early Bird").getRow(0).getBIGINT("BingoGameID");
		post("/record/player/purchaseBingo/add?id=" + game, token, "");
		// Entering the 500-point game spends bingo credit: 2500 - 500 = 2000.
		assertTrue(post("/record/player/purchaseBingo?playerAccountNumber=" + account, token, "").body().contains("Purchase Receipt"));
		assertEquals(2000, query("SELECT BingoBalance FROM Balances WHERE PlayerAccountNumber=?", account).getRow(0).getBIGINT("BingoBalance"));
		// An unknown account number gives a message instead of an error page.
		assertTrue(get("/player/account?playerAccountNumber=999", token).body().contains("Player account 999 not found."));
	}

	@Test
	void cashierDrawsAndReturnsCashWithinTheDrawer() throws Throwable {
		String token = cashier("fay");
		long session = session("fay");
		// A confirmed draw of 5000 cents turns $104 into $154.
		String draw = post("/user/cashDrawer/fill?" + form("add", "5000", "confirm", "true"), token, "").body();
		assertTrue(draw.contains("Draw $50.00 done.") && draw.contains("Cash Drawer Balance $154.00") && draw.contains("Draw Amount"), draw);
		// the maximum fill is $1,000.00: $900 more is refused, and its $100 button disabled
		String over = post("/user/cashDrawer/fill?" + form("confirm", "true", "state", "{\"b100\":9,\"stack\":[10000,10000,10000,10000,10000,10000,10000,10000,10000]}"), token, "")
				.body();
		// $154 + 9 x $100 = $1,054, over the $1,000 limit, so the draw is refused.
		assertTrue(over.contains("the cash drawer holds at most $1,000.00"), over);
		// An unconfirmed add returns page changes; here the b100 button gets the class disabled.
		assertTrue(post("/user/cashDrawer/fill?" + form("add", "10000", "state", "{\"b100\":8,\"stack\":[10000,10000,10000,10000,10000,10000,10000,10000]}"), token, "").body()
				.contains("{\"change\":\"addClass\",\"id\":\"b100\",\"value\":\"disabled\"}"));

		// The drawer holds only four $1 bills, so returning five is refused.
		String tooMany = post("/user/cashDrawer/bleed?" + form("confirm", "true", "state", "{\"b1\":5,\"stack\":[100,100,100,100,100]}"), token, "").body();
		assertTrue(tooMany.contains("the cash drawer does not hold these bills and coins"), tooMany);
		// 2 x $20 + 4 x $1 = $44 returned, so $154 - $44 = $110.
		String ret = post("/user/cashDrawer/bleed?" + form("confirm", "true", "state", "{\"b20\":2,\"b1\":4,\"stack\":[2000,2000,100,100,100,100]}"), token, "").body();
		assertTrue(ret.contains("Return $44.00 done.") && ret.contains("Cash Drawer Balance $110.00"), ret);
		// The $20 bills drop from 5 to 3 and the $1 bills from 4 to 0.
		assertEquals(3, count(session, 2000));
		assertEquals(0, count(session, 100));

		UserPageController.CashDrawerStatus status = status(session);
		// The refused attempts count neither as fills nor as bleeds.
		assertEquals(5000, status.totalFills);
		assertEquals(4400, status.totalBleeds);
		String page = get("/user/cashDrawer/status", token).body();
		// The status page lists the bills held, including the $50 bill from the draw.
		assertTrue(page.contains("Total Fills") && page.contains("$50.00") && page.contains("3 x $20.00 = $60.00") && page.contains("1 x $50.00 = $50.00"), page);
	}

	@Test
	void anEmptyOpeningStaysTheOpeningAndTheFirstDrawIsAFill() throws Throwable {
		RunningService.createUser("hal", "secret", "Cashier");
		// A sign-in with a drawer but no counts opens the session at $0.
		String token = token(signIn("hal", "cashDrawerID", String.valueOf(drawer)));
		post("/user/cashDrawer/fill?" + form("confirm", "true", "state", "{\"b20\":3,\"stack\":[2000,2000,2000]}"), token, "");
		String page = get("/user/cashDrawer/status", token).body();
		// Tags are stripped and whitespace is collapsed, so the labels and amounts compare as one
		// line of text: the 3 x $20 draw counts as a fill, not as opening.
		assertTrue(page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").contains("Opening Amount $0.00 Total Fills $60.00"), page);
	}

	@Test
	void cashierSignsOutTheSessionClosesAndIsReprinted() throws Throwable {
		String token = cashier("gus");
		long session = session("gus");
		// GET only shows the balance for confirmation; POST signs out.
		assertTrue(get("/user/logout", token).body().contains("$104.00"));
		String page = post("/user/logout", token, "").body();
		assertTrue(page.contains("LOGGED OUT") && page.contains("Session End") && page.contains("/login"), page);
		// After sign-out the token no longer opens the main page.
		assertEquals(302, get("/user/main", token).statusCode());

		assertNotNull(query("SELECT Closed FROM CashDrawerSessions WHERE ID=?", session).getRow(0).getTIMESTAMP("Closed"));
		// Signing out empties the drawer: every bill is counted as a bleed of 10400, leaving 0.
		assertEquals(0, count(session, 2000));
		UserPageController.CashDrawerStatus status = status(session);
		assertEquals(10400, status.totalBleeds);
		assertEquals(0, status.cashDrawerAmount);

		// A manager signs in without a drawer and still gets a token.
		RunningService.createUser("max", "secret", "Manager");
		String manager = token(signIn("max"));
		// The reprint page shows the closed session's cashier, amount and print job.
		String reprint = get("/printCashDrawerSession?cashierSessionID=" + session, manager).body();
		assertTrue(reprint.contains("Session Reprint") && reprint.contains("gus") && reprint.contains("$104.00") && reprint.contains("window.external.PrintDocuments"), reprint);
		assertTrue(get("/printCashDrawerSession?cashierSessionID=999", manager).body().contains("Cash drawer session 999 not found."));

		String range = form("range", "01/01/2000 12:00 AM - 01/01/2100 12:00 AM");
		String report = get("/report/cashierSessions?" + range, manager).body();
		assertTrue(report.contains(">gus</td>") && report.contains(">$104.00</td>"), report);
		assertTrue(get("/report/viewCashierSessions?" + range, manager).body().contains("/printCashDrawerSession?cashierSessionID=" + session));
		// The session's Opened time lies before the current time.
		assertTrue(new Timestamp(System.currentTimeMillis()).after(query("SELECT Opened FROM CashDrawerSessions WHERE ID=?", session).getRow(0).getTIMESTAMP("Opened")));
	}

}
