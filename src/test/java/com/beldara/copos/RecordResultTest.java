/*
 * Drives a running copos service over HTTP as a logged-in clerk recording bingo and skill game
 * results, then reads the database to see which ActivityPlays row was filled in. Helpers seed
 * players, PINs, balances, plays and tournaments with SQL through the service's connector. Each
 * test uses its own clerk name and PIN, so rows from other tests are not picked up. A bingo post
 * names no play and records the player's oldest unrecorded one. A skill post records the play the
 * clerk picked and numbers it from that play's tournament counter.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;

class RecordResultTest {

	private static Connector db() throws Throwable {
		return RunningService.start().getConnector();
	}

	private static RowSet query(String sql, Object... values) throws Throwable {
		return db().executeQuery(null, null, sql, values);
	}

	/**
	 * A player with an active PIN, a Balances row and unrecorded plays of the product (0 Bingo, 1 Skills) in the game,
	 * created a minute apart, oldest first.
	 */
	private static long player(String pin, int productType, Long gameID, int plays) throws Throwable {
		// LastName holds the PIN so the next query can find this account; that lookup is unique
		// only while tests use different PINs.
		db().executeUpdate(null, null, "INSERT INTO Players (FirstName,LastName,PlayerDesignationValue) VALUES (?,?,?)", "Bo", pin, 1);
		long account = query("SELECT AccountNumber FROM Players WHERE LastName=?", pin).getRow(0).getBIGINT("AccountNumber");
		db().executeUpdate(null, null, "INSERT INTO PINs (PIN,PlayerAccountNumber) VALUES (?,?)", pin, account);
		db().executeUpdate(null, null, "INSERT INTO Balances (PlayerAccountNumber) VALUES (?)", account);
		for (int i = 0; i < plays; i++) {
			// Created is now minus (plays - i) minutes: with 2 plays, i = 0 gives two minutes ago
			// and i = 1 one minute ago, so ORDER BY Created lists them in insert order.
			db().executeUpdate(null, null, "INSERT INTO ActivityPlays (Created,PlayerAccountNumber,ProductTypeValue,GameID,ItemCount) VALUES (?,?,?,?,?)",
					new Timestamp(System.currentTimeMillis() - (plays - i) * 60000L), account, productType, gameID, 0);
		}
		return account;
	}

	private static String clerk(String user) throws Throwable {
		// Creates the user with role Clerk and returns the login token that get and post send.
		RunningService.createUser(user, "secret", "Clerk");
		return RunningService.login(user, "secret");
	}

	private static long userID(String user) throws Throwable {
		// User is bracketed because USER is a reserved word in SQL Server.
		return query("SELECT ID FROM Users WHERE [User]=?", user).getRow(0).getBIGINT("ID");
	}

	@Test
	void clerkRecordsAWinningAndALosingBingoGame() throws Throwable {
		String token = clerk("eve");
		long account = player("44440001", 0, null, 2);
		// Ordered by Created, so row 0 is the older play, the one the first post must record.
		RowSet plays = query("SELECT ID FROM ActivityPlays WHERE PlayerAccountNumber=? ORDER BY Created", account);

		String page = get("/record/player/bingo/cashout?PIN=44440001", token).body();
		assertTrue(page.contains("RECORD BINGO GAME") && page.contains("name=\"SequenceNumber\"") && page.contains("name=\"DeskNumber\""), page);
		// The split yields one more piece than there are footer tags, so this asserts the page has
		// exactly one footer.
		assertEquals(1, page.split("<footer").length - 1, page);

		// Winner on marks a win; the service records it on the oldest unrecorded play, row 0.
		String won = post("/record/player/bingo/cashout", token,
				form("PlayerAccountNumber", "" + account, "posMode", "false", "Winner", "on", "SequenceNumber", "1234", "DeskNumber", "2")).body();
		assertTrue(won.contains("Bingo Game Winner Recorded") && won.contains("window.external.PrintDocument"), won);
		Row winner = query("SELECT * FROM ActivityPlays WHERE ID=?", plays.getRow(0).getBIGINT("ID")).getRow(0);
		assertEquals(1234, winner.getINTEGER("SequenceNumber"));
		assertEquals(2, winner.getINTEGER("DeskNumber"));
		assertEquals(userID("eve"), winner.getBIGINT("RecordCashierID"));
		assertNotNull(winner.getTIMESTAMP("Recorded"));
		// A win stays uncashed, while the loss below is cashed out at the moment it is recorded.
		assertNull(winner.getTIMESTAMP("CashedOut"));

		// Without Winner the post records a loss on the next unrecorded play, row 1, and prints no
		// document.
		String lost = post("/record/player/bingo/cashout", token, form("PlayerAccountNumber", "" + account, "posMode", "false", "DeskNumber", "3")).body();
		assertTrue(lost.contains("Bingo Game Recorded") && !lost.contains("window.external.PrintDocument"), lost);
		Row loser = query("SELECT * FROM ActivityPlays WHERE ID=?", plays.getRow(1).getBIGINT("ID")).getRow(0);
		assertNotNull(loser.getTIMESTAMP("Recorded"));
		assertEquals(loser.getTIMESTAMP("Recorded"), loser.getTIMESTAMP("CashedOut"));
		assertEquals(3, loser.getINTEGER("DeskNumber"));

		// Both plays are recorded: a third post records nothing and says so.
		String none = post("/record/player/bingo/cashout", token, form("PlayerAccountNumber", "" + account, "posMode", "false", "DeskNumber", "3")).body();
		assertTrue(none.contains("No unrecorded bingo game") && !none.contains("Bingo Game Recorded"), none);
	}

	@Test
	void clerkRecordsSkillScoresNumberedFromTheTournamentCounter() throws Throwable {
		String token = clerk("fay");
		long now = System.currentTimeMillis();
		db().executeUpdate(null, null,
				"INSERT INTO CouponTournaments ([Name],StatusValue,Start,[End],MinimumScore,EntryPrice,TournamentTypeValue,SequenceNumber) VALUES (?,?,?,?,?,?,?,?)",
				"Evening Cup", 0, new Timestamp(now - 3600000), new Timestamp(now + 3600000), 500, 1000, 0, 4);
		long tournament = query("SELECT TournamentID FROM CouponTournaments WHERE [Name]=?", "Evening Cup").getRow(0).getBIGINT("TournamentID");
		long account = player("55550001", 1, tournament, 2);
		RowSet plays = query("SELECT ID FROM ActivityPlays WHERE PlayerAccountNumber=? ORDER BY Created", account);
		long first = plays.getRow(0).getBIGINT("ID");

		String page = get("/record/player/account/withdraw2?PIN=55550001", token).body();
		assertTrue(page.contains("RECORD SKILL GAME") && page.contains("Evening Cup") && page.contains("value=\"" + first + "\""), page);
		assertTrue(page.contains("<form method=\"get\" action=\"/record/player/account/withdraw2\">"), page);

		// The clerk picks the older play by its ID in GameTypeID. Score 499 is under 500, so
		// ScoreBelowMinimum is set. The counter goes from 4 to 5, shown and stored as 1005.
		String below = post("/record/player/account/withdraw2", token,
				form("PlayerAccountNumber", "" + account, "GameTypeID", "" + first, "Score", "499", "posMode", "false")).body();
		assertTrue(below.contains("Skill Game Recorded") && below.contains("1005") && below.contains("window.external.PrintDocument"), below);
		Row recorded = query("SELECT * FROM ActivityPlays WHERE ID=?", first).getRow(0);
		assertEquals(1005, recorded.getINTEGER("SequenceNumber"));
		assertEquals(499, recorded.getINTEGER("Score"));
		assertTrue(recorded.getBIT("ScoreBelowMinimum"));
		assertEquals(userID("fay"), recorded.getBIGINT("RecordCashierID"));
		assertNotNull(recorded.getTIMESTAMP("Recorded"));

		long second = plays.getRow(1).getBIGINT("ID");
		post("/record/player/account/withdraw2", token, form("PlayerAccountNumber", "" + account, "GameTypeID", "" + second, "Score", "700", "posMode", "false"));
		recorded = query("SELECT * FROM ActivityPlays WHERE ID=?", second).getRow(0);
		assertEquals(1006, recorded.getINTEGER("SequenceNumber"));
		assertEquals(700, recorded.getINTEGER("Score"));
		// At 700 the flag stays NULL rather than false, hence IS NULL. Two recordings leave the
		// counter at 6.
		assertEquals(1, query("SELECT ID FROM ActivityPlays WHERE ID=? AND ScoreBelowMinimum IS NULL", second).size());
		assertEquals(6, query("SELECT SequenceNumber FROM CouponTournaments WHERE TournamentID=?", tournament).getRow(0).getINTEGER("SequenceNumber"));
	}

	@Test
	void skillScoreGoesOnThePlayPickedNotTheOldestOpenOne() throws Throwable {
		String token = clerk("hal");
		long now = System.currentTimeMillis();
		for (String name : new String[] { "Cup T1", "Cup T2" }) {
			db().executeUpdate(null, null, "INSERT INTO CouponTournaments ([Name],StatusValue,Start,[End],TournamentTypeValue,SequenceNumber) VALUES (?,?,?,?,?,?)",
					name, 0, new Timestamp(now - 3600000), new Timestamp(now + 3600000), 0, name.endsWith("1") ? 10 : 20);
		}
		long t1 = query("SELECT TournamentID FROM CouponTournaments WHERE [Name]=?", "Cup T1").getRow(0).getBIGINT("TournamentID");
		long t2 = query("SELECT TournamentID FROM CouponTournaments WHERE [Name]=?", "Cup T2").getRow(0).getBIGINT("TournamentID");
		long account = player("66660001", 1, t1, 1);
		// The T2 play is created now, after the T1 play of a minute ago, so T1's is the oldest
		// open play.
		db().executeUpdate(null, null, "INSERT INTO ActivityPlays (Created,PlayerAccountNumber,ProductTypeValue,GameID,ItemCount) VALUES (?,?,?,?,?)",
				new Timestamp(now), account, 1, t2, 0);
		long play1 = query("SELECT ID FROM ActivityPlays WHERE GameID=?", t1).getRow(0).getBIGINT("ID");
		long play2 = query("SELECT ID FROM ActivityPlays WHERE GameID=?", t2).getRow(0).getBIGINT("ID");

		// Picking the newer T2 play numbers it from T2's counter, 20 to 21, giving 1021, and
		// leaves the older T1 play unrecorded.
		String done = post("/record/player/account/withdraw2", token,
				form("PlayerAccountNumber", "" + account, "GameTypeID", "" + play2, "Score", "50", "posMode", "false")).body();
		assertTrue(done.contains("Cup T2") && done.contains("1021"), done);
		Row picked = query("SELECT * FROM ActivityPlays WHERE ID=?", play2).getRow(0);
		assertEquals(50, picked.getINTEGER("Score"));
		assertEquals(1021, picked.getINTEGER("SequenceNumber"));
		assertNull(query("SELECT * FROM ActivityPlays WHERE ID=?", play1).getRow(0).getTIMESTAMP("Recorded"));
	}

	@Test
	void unknownPinFindsNoPlayer() throws Throwable {
		String token = clerk("gus");
		// 99999999 is never given to a player, so both pages report it and show no form fields.
		String bingo = get("/record/player/bingo/cashout?PIN=99999999", token).body();
		assertTrue(bingo.contains("PIN Not Found") && !bingo.contains("name=\"SequenceNumber\""), bingo);
		String skill = get("/record/player/account/withdraw2?PIN=99999999", token).body();
		assertTrue(skill.contains("PIN Not Found") && !skill.contains("name=\"Score\""), skill);
	}

}
