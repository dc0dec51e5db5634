/*
 * Exercises finalizing coupon tournaments through the manager's /record pages: awarding the top
 * score, repeating the tournament, ending without a winner and breaking ties by hand. Every
 * tournament starts two hours before the class loads and lasts one hour, so each one has already
 * ended when the tests post. The helpers seed tournaments, players and plays directly, and the
 * tests then read balances, player transactions, plays and tournament rows. A manager logged in
 * once before all tests performs every action, and that user's ID is kept to check who ended a
 * tournament or broke a tie.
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;

import com.beldara.common.db.SqlUtils;

class TournamentAwardTest {

	/**
	 * Two hours before the class loads; tournaments run from START to START plus one hour, and
	 * plays are created a minute after START.
	 */
	private static final long START = System.currentTimeMillis() - 7200000;
	private static String manager;
	/**
	 * Compared with ManualEndUserID, RecordCashierID and TieBreakerManagerID to check that the
	 * manager is the one recorded.
	 */
	private static long managerID;

	@BeforeAll
	static void logInManager() throws Throwable {
		RunningService.createUser("max", "secret", "Clerk", "Manager");
		manager = RunningService.login("max", "secret");
		managerID = row("SELECT ID FROM Users WHERE [User]=?", "max").getBIGINT("ID");
	}

	private static Row row(String sql, Object... values) throws Throwable {
		return SqlUtils.executeQueryOne(null, RunningService.start().getConnector(), null, sql, values);
	}

	private static RowSet rows(String sql, Object... values) throws Throwable {
		return RunningService.start().getConnector().executeQuery(null, null, sql, values);
	}

	private static void insert(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	/**
	 * Award points 500, minimum score 100 and entry price 250, with type value 1, three attempts
	 * and a duration of 45; awardTournamentID names the tournament the winner is entered into, or
	 * is null for none.
	 */
	private static long tournament(String name, boolean repeat, Long awardTournamentID) throws Throwable {
		insert("INSERT INTO CouponTournaments (Name,StatusValue,Start,[End],Repeat,AwardPoints,MinimumScore,EntryPrice,AwardTournamentID,TournamentTypeValue,Attempts,Duration) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
				name, 0, new Timestamp(START), new Timestamp(START + 3600000), repeat, 500L, 100, 250L, awardTournamentID, 1, 3, 45);
		return row("SELECT MAX(TournamentID) AS ID FROM CouponTournaments").getBIGINT("ID");
	}

	/**
	 * The Balances row holds only the account number, and the tests expect CashableCashBalance to
	 * read 0 until an award is paid.
	 */
	private static long player(String firstName, String pin) throws Throwable {
		insert("INSERT INTO Players (FirstName,LastName,Created) VALUES (?,?,?)", firstName, "Ray", new Timestamp(START));
		long account = row("SELECT AccountNumber FROM Players WHERE FirstName=?", firstName).getBIGINT("AccountNumber");
		insert("INSERT INTO PINs (PIN,PlayerAccountNumber,Created) VALUES (?,?,?)", pin, account, new Timestamp(START));
		insert("INSERT INTO Balances (PlayerAccountNumber) VALUES (?)", account);
		return account;
	}

	/**
	 * A Skills play in the tournament, recorded with the score unless the score is null; returns its ID.
	 */
	private static long play(long tournamentID, long account, Integer score) throws Throwable {
		Timestamp created = new Timestamp(START + 60000);
		// A null score also leaves Recorded null; finalizing must then set Recorded on such plays.
		insert("INSERT INTO ActivityPlays (Created,PlayerAccountNumber,ProductTypeValue,GameID,ItemCount,Recorded,Score) VALUES (?,?,?,?,?,?,?)",
				created, account, 1, tournamentID, 0, score == null ? null : created, score);
		return row("SELECT MAX(ID) AS ID FROM ActivityPlays").getBIGINT("ID");
	}

	/**
	 * Award points are paid into CashableCashBalance, so this reads a player's points.
	 */
	private static long points(long account) throws Throwable {
		return row("SELECT CashableCashBalance FROM Balances WHERE PlayerAccountNumber=?", account).getBIGINT("CashableCashBalance");
	}

	@Test
	void finalizeAwardsTheWinnerAndRepeatsTheTournament() throws Throwable {
		long award = tournament("Grand", false, null);
		long id = tournament("Daily", true, award);
		long ann = player("Ann", "40000001");
		long bob = player("Bob", "40000002");
		long annPlay = play(id, ann, 900);
		play(id, bob, 300);
		// An unscored play by the second player, which finalize must mark as recorded.
		long waiting = play(id, bob, null);

		// The GET confirm page names the award tournament; the POST ends the tournament and
		// returns the tournament list.
		String confirm = get("/record/couponTournament/end?id=" + id, manager).body();
		assertTrue(confirm.contains("CONFIRM FINALIZE TOURNAMENT") && confirm.contains("Grand"), confirm);
		assertTrue(post("/record/couponTournament/end", manager, form("id", "" + id)).body().contains("VIEW TOURNAMENTS"));

		// The score of 900 beats 300, so its player gets all 500 award points in a type 13
		// transaction whose ExternalTransactionID is the winning play.
		assertEquals(500, points(ann));
		assertEquals(0, points(bob));
		Row prize = row("SELECT * FROM PlayerTransactions WHERE PlayerAccountNumber=? AND TransactionTypeValue=?", ann, 13);
		assertEquals(500, prize.getBIGINT("CashableCash"));
		assertEquals(500, prize.getBIGINT("CashableCashBalance"));
		assertEquals(annPlay, prize.getBIGINT("ExternalTransactionID"));
		// The winner is entered into the award tournament with a play whose Recorded is null, and
		// a play with GameID 0 records the manager as RecordCashierID.
		assertNull(row("SELECT Recorded FROM ActivityPlays WHERE PlayerAccountNumber=? AND GameID=?", ann, award).getTIMESTAMP("Recorded"));
		assertEquals(managerID, row("SELECT RecordCashierID FROM ActivityPlays WHERE PlayerAccountNumber=? AND GameID=0", ann).getBIGINT("RecordCashierID"));
		assertNotNull(row("SELECT Recorded FROM ActivityPlays WHERE ID=?", waiting).getTIMESTAMP("Recorded"));

		// The ended tournament has status 10, an Ended time, and the manager as ManualEndUserID.
		Row ended = row("SELECT * FROM CouponTournaments WHERE TournamentID=?", id);
		assertEquals(10, ended.getSMALLINT("StatusValue"));
		assertNotNull(ended.getTIMESTAMP("Ended"));
		assertEquals(managerID, ended.getBIGINT("ManualEndUserID"));
		// Because Repeat is set, a copy named Daily is created starting one day later (START plus
		// 86400000 ms), with status 0, the same award tournament, repeat flag, attempts and
		// duration, and the Electronic type value.
		Row next = row("SELECT * FROM CouponTournaments WHERE Name=? AND TournamentID<>?", "Daily", id);
		assertEquals(START + 86400000, next.getTIMESTAMP("Start").getTime());
		assertEquals(0, next.getSMALLINT("StatusValue"));
		assertEquals(award, next.getBIGINT("AwardTournamentID"));
		assertTrue(next.getBIT("Repeat"));
		assertEquals(TournamentType.Electronic.getValue(), next.getSMALLINT("TournamentTypeValue"));
		assertEquals(3, next.getINTEGER("Attempts"));
		assertEquals(45, next.getINTEGER("Duration"));

		assertTrue(get("/record/couponTournament/players?id=" + id, manager).body().contains("Awarded"));
	}

	@Test
	void finalizeWithoutAScoreAtTheMinimumEndsWithoutAWinner() throws Throwable {
		// The only score, 99, is below the minimum of 100: the tournament still ends with status
		// 10, no points or transactions are written, and Quiet stays a single row.
		long id = tournament("Quiet", false, null);
		long cy = player("Cy", "40000003");
		play(id, cy, 99);
		post("/record/couponTournament/end", manager, form("id", "" + id));
		assertEquals(10, row("SELECT StatusValue FROM CouponTournaments WHERE TournamentID=?", id).getSMALLINT("StatusValue"));
		assertEquals(0, points(cy));
		assertEquals(0, rows("SELECT * FROM PlayerTransactions WHERE PlayerAccountNumber=?", cy).size());
		assertEquals(1, rows("SELECT * FROM CouponTournaments WHERE Name=?", "Quiet").size());
	}

	@Test
	void aTieStaysPendingUntilTheManagerSelectsTheWinners() throws Throwable {
		long id = tournament("Tied", false, null);
		long dee = player("Dee", "40000004");
		long eve = player("Eve", "40000005");
		long deePlay = play(id, dee, 700);
		// Equal top scores of 700 leave the tournament in status 4 with no points paid, flagged
		// Tie! in the list and Break Tie on its page.
		long evePlay = play(id, eve, 700);
		post("/record/couponTournament/end", manager, form("id", "" + id));
		assertEquals(4, row("SELECT StatusValue FROM CouponTournaments WHERE TournamentID=?", id).getSMALLINT("StatusValue"));
		assertEquals(0, points(dee));
		assertTrue(get("/record/couponTournaments/view", manager).body().contains("Tie!"));
		assertTrue(get("/record/couponTournament/players?id=" + id, manager).body().contains("Break Tie"));

		// The tie page lists each tied play as a field named activityPlayID plus the play ID, with
		// a Split Points option.
		String tie = get("/record/couponTournament/tie?id=" + id, manager).body();
		assertTrue(tie.contains("activityPlayID" + deePlay) && tie.contains("activityPlayID" + evePlay) && tie.contains("Split Points"), tie);
		// Posting no winner, or a play from another tournament, is refused and the status stays at
		// 4.
		assertTrue(post("/record/couponTournament/tie", manager, form("id", "" + id)).body().contains("Please select at least one winner"));
		long elsewhere = play(tournament("Other", false, null), dee, 800);
		assertTrue(post("/record/couponTournament/tie", manager, form("id", "" + id, "activityPlayID" + elsewhere, "on")).body()
				.contains("Selected play is not part of this tournament"));
		assertEquals(4, row("SELECT StatusValue FROM CouponTournaments WHERE TournamentID=?", id).getSMALLINT("StatusValue"));

		// Splitting between both plays divides the 500 points into 250 each, and each winner's
		// transaction carries that winner's own play ID.
		assertTrue(post("/record/couponTournament/tie", manager,
				form("id", "" + id, "split", "on", "activityPlayID" + deePlay, "on", "activityPlayID" + evePlay, "on")).body()
				.contains("VIEW TOURNAMENTS"));
		assertEquals(250, points(dee));
		assertEquals(250, points(eve));
		assertEquals(evePlay, row("SELECT ExternalTransactionID FROM PlayerTransactions WHERE PlayerAccountNumber=? AND TransactionTypeValue=?", eve, 13)
				.getBIGINT("ExternalTransactionID"));
		// The tournament then ends with status 10 and the manager recorded as TieBreakerManagerID.
		Row ended = row("SELECT * FROM CouponTournaments WHERE TournamentID=?", id);
		assertEquals(10, ended.getSMALLINT("StatusValue"));
		assertEquals(managerID, ended.getBIGINT("TieBreakerManagerID"));

		// Posting the same tie break again pays nothing more, so the balance stays at 250.
		post("/record/couponTournament/tie", manager, form("id", "" + id, "split", "on", "activityPlayID" + deePlay, "on", "activityPlayID" + evePlay, "on"));
		assertEquals(250, points(dee));
	}

	@Test
	void aClerkWhoIsNotAManagerCannotEndATournament() throws Throwable {
		// A user with only the Clerk role gets the Manager role required message, and the status
		// stays at 0.
		long id = tournament("Guarded", false, null);
		RunningService.createUser("cid", "secret", "Clerk");
		String clerk = RunningService.login("cid", "secret");
		assertTrue(post("/record/couponTournament/end", clerk, form("id", "" + id)).body().contains("Manager role required."));
		assertEquals(0, row("SELECT StatusValue FROM CouponTournaments WHERE TournamentID=?", id).getSMALLINT("StatusValue"));
	}

}
