/*
 * Drives the manager's pages over HTTP and checks both the HTML returned and the database rows
 * they write, reading rows back through query. Before any test, manager sets
 * RunningService.applicationSettings to a community prize definition, creates meg with only the
 * Manager role and signs her in through the signIn and token helpers of CashierStationTest. Each
 * test then uses meg's token and names of its own.
 */
package com.beldara.copos;

import static com.beldara.copos.CashierStationTest.query;
import static com.beldara.copos.CashierStationTest.signIn;
import static com.beldara.copos.CashierStationTest.token;
import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Row;

/**
 * A manager on the station: the skill and bingo game catalogue, the site configuration and printers, cashier
 * accounts, the community prize and abandoned kiosk transactions.
 */
class ManagerStationTest {

	/**
	 * meg's token; the token method imported from CashierStationTest is a separate member that
	 * derives one from signIn's reply.
	 */
	private static String token;

	@BeforeAll
	static void manager() throws Throwable {
		RunningService.applicationSettings = ",\"communityPrizeDefinition\":{\"baseAmount\":10000,\"awardThreshold\":1000000,\"prizeContributionRatios\":[1,1]}";
		RunningService.createUser("meg", "secret", "Manager");
		token = token(signIn("meg"));
	}

	@Test
	void managerAddsAndViewsSkillAndBingoGames() throws Throwable {
		// The minimum score shows with a thousands separator and is stored as the plain integer
		// 1500.
		String skill = post("/games/add", token, form("name", "Pin Drop", "minimumScore", "1500")).body();
		assertTrue(skill.contains(">Pin Drop</td>") && skill.contains(">1,500</td>"), skill);
		assertEquals(1500, query("SELECT MinimumScore FROM SkillGames WHERE GameName=?", "Pin Drop").getRow(0).getINTEGER("MinimumScore"));

		assertTrue(get("/bingoGames/add", token).body().contains("ADD BINGO GAME"));
		// A price of 2.50 is stored as 250 Points, and the new game starts with StatusValue 0.
		post("/bingoGames/add", token, form("name", "Early Bird", "price", "2.50"));
		Row game = query("SELECT * FROM BingoGames WHERE [Name]=?", "Early Bird").getRow(0);
		assertEquals(250, game.getBIGINT("Points"));
		assertEquals(0, game.getSMALLINT("StatusValue"));
		String view = get("/bingoGames/view", token).body();
		assertTrue(view.contains(">Early Bird</td>") && view.contains(">$2.50</td>"), view);
		assertTrue(get("/games/view", token).body().contains(">Pin Drop</td>"));
	}

	@Test
	void managerSetsTheSiteConfigurationAndTestsThePrinters() throws Throwable {
		String page = post("/device/configuration?" + form("key", "siteName"), token, form("value", "Lucky Hall")).body();
		assertTrue(page.contains("Lucky Hall") && page.contains("/device/configuration?key=startOfDayOffset"), page);
		post("/device/configuration?" + form("key", "startOfDayOffset"), token, form("value", "360"));
		// TimeZone is posted as UTC, yet the stored zone stays America/Chicago, the zone the at
		// helpers of the other tests assume.
		post("/device/configuration?" + form("key", "TimeZone"), token, form("value", "UTC"));
		assertEquals("Lucky Hall", RunningService.start().getKeyValueStore().read(null, "siteName"));
		assertEquals(360, RunningService.start().getStartOfDateOffset(null));
		assertEquals("America/Chicago", RunningService.start().getKeyValueStore().read(null, "TimeZone"));

		String receipt = get("/device/printer/receipt", token).body();
		// Either quote style around receipt is accepted.
		assertTrue(receipt.contains("window.external.PrintDocuments(\"receipt\"") || receipt.contains("window.external.PrintDocuments('receipt'"), receipt);
		assertTrue(receipt.contains("Lucky Hall"), receipt);
		assertTrue(get("/device/printer/form", token).body().contains("form"));
	}

	@Test
	void managerCreatesACashierWhoThenSignsIn() throws Throwable {
		// A two-letter password is refused, and no account is made.
		assertTrue(post("/user/cashier/create", token, form("user", "cal", "password", "ab")).body().contains("Password must have at least"));
		assertTrue(post("/user/cashier/create", token, form("user", "cal", "firstName", "Cal", "password", "pass1", "manager", "on")).body().contains("cal can now sign in"));
		String cashiers = get("/report/viewCashiers", token).body();
		// (?s) lets .* cross line breaks, so name, password and Yes must appear in that order
		// anywhere in the page.
		assertTrue(cashiers.matches("(?s).*>cal</td>.*>pass1</td>.*>Yes</td>.*"), cashiers);

		// The cashier sign-in at /login names a cash drawer by ID, so one is created first.
		RunningService.start().getConnector().executeUpdate(null, null, "INSERT INTO CashDrawers ([Name]) VALUES (?)", "Drawer M");
		String id = String.valueOf(query("SELECT ID FROM CashDrawers WHERE [Name]=?", "Drawer M").getRow(0).getBIGINT("ID"));
		assertNotNull(token(post("/login", null, form("user", "cal", "password", "pass1", "cashDrawerID", id, "b10", "2"))));
	}

	@Test
	void managerContributesToTheCommunityPrize() throws Throwable {
		assertTrue(get("/user/community/contribute", token).body().contains("name=\"contribution\""));
		// The contribution of 500 is recorded against meg and brings the sum of ProgressiveAmount
		// to 500.
		assertTrue(post("/user/community/contribute", token, form("contribution", "500")).body().contains("Contribution: 500"));
		Row contribution = query("SELECT * FROM CommunityPrizeContributions JOIN Users ON Users.ID=UserID").getRow(0);
		assertEquals("meg", contribution.getVARCHAR("User"));
		assertEquals(500, contribution.getBIGINT("Contribution"));
		assertEquals(500, query("SELECT SUM(ProgressiveAmount) AS S FROM CommunityPrizes").getRow(0).getBIGINT("S"));
	}

	@Test
	void managerSeesTheAbandonedKioskTransactions() throws Throwable {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Two purchases in one statement: status 14 on K7 and status 0 on K8, of which only the
		// first is listed as abandoned.
		RunningService.start().getConnector().executeUpdate(null, null,
				"INSERT INTO KioskBingoGamePurchases (PIN,DeviceName,StatusValue,Created) VALUES (?,?,?,?),(?,?,?,?)", "11112222", "K7", 14, now, "33334444", "K8", 0,
				now);
		String page = get("/kiosk/transactions/abandoned", token).body();
		assertTrue(page.contains("11112222") && page.contains("K7") && !page.contains("33334444"), page);
		assertTrue(page.contains("/report/viewKioskTransaction?purchaseID="), page);
	}

}
