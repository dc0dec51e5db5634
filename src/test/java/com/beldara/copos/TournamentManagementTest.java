/*
 * Covers the manager's tournament pages: creating, listing, viewing, editing, correcting scores,
 * closing, re-opening and deleting coupon tournaments. Form posts are built with
 * RunningService.form and sent with the manager's token, and the tests then read CouponTournaments
 * and ActivityPlays rows to check what each post stored. Times are entered as Chicago local time
 * in the range field and compared with the instants chicago builds. Tournaments and players are
 * found again by name, so each name is used only once across the class.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Row;

import com.beldara.common.db.SqlUtils;

class TournamentManagementTest {

	/**
	 * Token of a user holding the Clerk and Manager roles, logged in once before all tests.
	 */
	private static String manager;

	@BeforeAll
	static void logInManager() throws Throwable {
		RunningService.createUser("meg", "secret", "Clerk", "Manager");
		manager = RunningService.login("meg", "secret");
	}

	private static Row row(String sql, Object... values) throws Throwable {
		return SqlUtils.executeQueryOne(null, RunningService.start().getConnector(), null, sql, values);
	}

	private static void insert(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	private static long tournament(String name) throws Throwable {
		// Status 0 from 10:00 to 22:00 Chicago time, award 500, minimum score 100, entry price
		// 250, type value 0, one attempt and a duration of 30.
		insert("INSERT INTO CouponTournaments (Name,StatusValue,Start,[End],Repeat,AwardPoints,MinimumScore,EntryPrice,TournamentTypeValue,Attempts,Duration) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
				name, 0, new Timestamp(chicago(10)), new Timestamp(chicago(22)), false, 500L, 100, 250L, 0, 1, 30);
		// The ID is read by Name, which finds this row only if no other tournament uses the name.
		return row("SELECT TournamentID FROM CouponTournaments WHERE Name=?", name).getBIGINT("TournamentID");
	}

	/**
	 * A player with the PIN and a recorded play of the score in the tournament; returns the play's ID.
	 */
	private static long play(long tournamentID, String firstName, String pin, int score) throws Throwable {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		insert("INSERT INTO Players (FirstName,LastName,Created) VALUES (?,?,?)", firstName, "Lee", now);
		long account = row("SELECT AccountNumber FROM Players WHERE FirstName=?", firstName).getBIGINT("AccountNumber");
		insert("INSERT INTO PINs (PIN,PlayerAccountNumber,Created) VALUES (?,?,?)", pin, account, now);
		insert("INSERT INTO Balances (PlayerAccountNumber) VALUES (?)", account);
		insert("INSERT INTO ActivityPlays (Created,PlayerAccountNumber,ProductTypeValue,GameID,ItemCount,Recorded,Score) VALUES (?,?,?,?,?,?,?)",
				now, account, 1, tournamentID, 0, now, score);
		// Each call creates a new player, so the account has exactly one play and its ID can be
		// read by account.
		return row("SELECT ID FROM ActivityPlays WHERE PlayerAccountNumber=?", account).getBIGINT("ID");
	}

	/**
	 * Epoch milliseconds of the given hour on a fixed day in America/Chicago, the zone the range
	 * field must be read in for the asserts to match.
	 */
	private static long chicago(int hour) {
		return LocalDateTime.of(2025, 1, 10, hour, 0).atZone(ZoneId.of("America/Chicago")).toInstant().toEpochMilli();
	}

	@Test
	void managerCreatesTournamentsWithAndWithoutAnAwardTournament() throws Throwable {
		String page = get("/record/couponTournament/create", manager).body();
		// The create page must offer the range and tournamentType fields.
		assertTrue(page.contains("name=\"range\"") && page.contains("name=\"tournamentType\""), page);
		// Fields shared by both creates; entryPrice 19.99 is stored as 1999, and the range is
		// split into Start and End.
		String fields = form("range", "01/10/2025 10:00 AM - 01/10/2025 10:00 PM", "entryPrice", "19.99", "repeat", "on", "minimumScore", "100",
				"points", "500", "tournamentType", "Manual", "attempts", "3", "duration", "30");
		// A tournamentID of -1 creates the tournament with no award tournament, so
		// AwardTournamentID stays null.
		assertTrue(post("/record/couponTournament/create", manager, fields + "&" + form("name", "Daily", "tournamentID", "-1")).body()
				.contains("TOURNAMENT CREATED: Daily"));
		Row daily = row("SELECT * FROM CouponTournaments WHERE Name=?", "Daily");
		assertEquals(0, daily.getSMALLINT("StatusValue"));
		assertEquals(chicago(10), daily.getTIMESTAMP("Start").getTime());
		assertEquals(chicago(22), daily.getTIMESTAMP("End").getTime());
		assertTrue(daily.getBIT("Repeat"));
		assertEquals(500, daily.getBIGINT("AwardPoints"));
		assertEquals(100, daily.getINTEGER("MinimumScore"));
		assertEquals(1999, daily.getBIGINT("EntryPrice"));
		assertNull(daily.getNullableBIGINT("AwardTournamentID"));
		assertEquals(TournamentType.Manual.getValue(), daily.getSMALLINT("TournamentTypeValue"));
		assertEquals(3, daily.getINTEGER("Attempts"));
		assertEquals(30, daily.getINTEGER("Duration"));

		long dailyID = daily.getBIGINT("TournamentID");
		// Passing the Daily ID as tournamentID makes Daily the award tournament of Final, and
		// swapping Manual for Electronic changes its type.
		post("/record/couponTournament/create", manager, fields.replace("Manual", "Electronic") + "&" + form("name", "Final", "tournamentID", "" + dailyID));
		Row last = row("SELECT * FROM CouponTournaments WHERE Name=?", "Final");
		assertEquals(dailyID, last.getBIGINT("AwardTournamentID"));
		assertEquals(TournamentType.Electronic.getValue(), last.getSMALLINT("TournamentTypeValue"));
	}

	@Test
	void listAndTournamentPageShowPlayersAndManagerActions() throws Throwable {
		long id = tournament("Weekly");
		// A play of 900 makes the tournament non-empty: its page offers Finalize, Close and Edit
		// Score but no Delete, while an empty tournament shows Delete.
		play(id, "Ann", "11110001", 900);
		String list = get("/record/couponTournaments/view", manager).body();
		assertTrue(list.contains("Weekly") && list.contains("/record/couponTournament/players?id=" + id), list);

		String page = get("/record/couponTournament/players?id=" + id, manager).body();
		assertTrue(page.contains("View Tournament: Weekly") && page.contains("11110001") && page.contains("900"), page);
		assertTrue(page.contains("Finalize") && page.contains("Close") && page.contains("Edit Score"), page);
		assertFalse(page.contains(">Delete<"), page);
		assertTrue(get("/record/couponTournament/players?id=" + tournament("Empty"), manager).body().contains(">Delete<"));

		// A user with only the Clerk role sees the page without Finalize.
		RunningService.createUser("cal", "secret", "Clerk");
		assertFalse(get("/record/couponTournament/players?id=" + id, RunningService.login("cal", "secret")).body().contains("Finalize"));
	}

	@Test
	void managerEditsATournament() throws Throwable {
		long id = tournament("Monthly");
		String page = get("/record/couponTournament/edit?id=" + id, manager).body();
		// The edit form shows the stored name, and Start and End as the range text.
		assertTrue(page.contains("EDIT TOURNAMENT " + id) && page.contains("value=\"Monthly\""), page);
		assertTrue(page.contains("01/10/2025 10:00 AM - 01/10/2025 10:00 PM"), page);

		// entryPrice 0.57 becomes 57, range hours 9 and 23 become Start and End, and tournamentID
		// -1 leaves no award tournament; repeat is left out of the form and Repeat must read
		// false.
		String edited = post("/record/couponTournament/edit", manager, form("id", "" + id, "name", "Monthly Cup", "entryPrice", "0.57",
				"range", "01/10/2025 09:00 AM - 01/10/2025 11:00 PM", "minimumScore", "50", "points", "800", "tournamentID", "-1",
				"tournamentType", "Electronic", "attempts", "2", "duration", "60")).body();
		assertTrue(edited.contains("View Tournament: Monthly Cup"), edited);
		Row row = row("SELECT * FROM CouponTournaments WHERE TournamentID=?", id);
		assertEquals(57, row.getBIGINT("EntryPrice"));
		assertEquals(chicago(9), row.getTIMESTAMP("Start").getTime());
		assertEquals(chicago(23), row.getTIMESTAMP("End").getTime());
		assertFalse(row.getBIT("Repeat"));
		assertEquals(800, row.getBIGINT("AwardPoints"));
		assertEquals(50, row.getINTEGER("MinimumScore"));
		assertEquals(TournamentType.Electronic.getValue(), row.getSMALLINT("TournamentTypeValue"));
		assertEquals(2, row.getINTEGER("Attempts"));
		assertEquals(60, row.getINTEGER("Duration"));
	}

	@Test
	void managerCorrectsAPlayersScore() throws Throwable {
		long id = tournament("Scores");
		long playID = play(id, "Bob", "22220002", 300);
		// The edit score page is addressed by tournament ID and play ID, and shows the player's
		// full name and PIN.
		String path = "/record/couponTournament/player/editScore?id=" + id + "&activityPlayID=" + playID;
		String page = get(path, manager).body();
		assertTrue(page.contains("Bob Lee") && page.contains("22220002") && page.contains("name=\"score\""), page);
		// Posting score 1234 replaces the 300 in ActivityPlays, and the confirmation repeats the
		// new score.
		String done = post("/record/couponTournament/player/editScore", manager,
				form("id", "" + id, "activityPlayID", "" + playID, "score", "1234")).body();
		assertTrue(done.contains("PLAYER SCORE UPDATED") && done.contains("1234"), done);
		assertEquals(1234, row("SELECT Score FROM ActivityPlays WHERE ID=?", playID).getINTEGER("Score"));
	}

	@Test
	void managerClosesAndReopensATournamentButNotAnEndedOne() throws Throwable {
		long id = tournament("Closing");
		// The GET returns a confirmation page; the POST changes the state and returns the list.
		assertTrue(get("/record/couponTournament/close?id=" + id, manager).body().contains("CONFIRM CLOSE TOURNAMENT"));
		assertTrue(post("/record/couponTournament/close", manager, form("id", "" + id)).body().contains("VIEW TOURNAMENTS"));
		// Closing sets status 2 and the page then offers Re-open; opening sets status 0 again.
		assertEquals(2, row("SELECT StatusValue FROM CouponTournaments WHERE TournamentID=?", id).getSMALLINT("StatusValue"));
		assertTrue(get("/record/couponTournament/players?id=" + id, manager).body().contains("Re-open"));

		assertTrue(get("/record/couponTournament/open?id=" + id, manager).body().contains("CONFIRM OPEN TOURNAMENT"));
		post("/record/couponTournament/open", manager, form("id", "" + id));
		assertEquals(0, row("SELECT StatusValue FROM CouponTournaments WHERE TournamentID=?", id).getSMALLINT("StatusValue"));

		// With status 2 plus an Ended time, re-open leaves the status at 2, so an ended tournament
		// is not re-opened.
		insert("UPDATE CouponTournaments SET StatusValue=?,Ended=? WHERE TournamentID=?", 2, new Timestamp(System.currentTimeMillis()), id);
		post("/record/couponTournament/open", manager, form("id", "" + id));
		assertEquals(2, row("SELECT StatusValue FROM CouponTournaments WHERE TournamentID=?", id).getSMALLINT("StatusValue"));
	}

	@Test
	void managerDeletesATournamentByCancellingIt() throws Throwable {
		long id = tournament("Mistake");
		assertTrue(get("/record/couponTournament/delete?id=" + id, manager).body().contains("CONFIRM DELETE TOURNAMENT"));
		// Delete keeps the row in status 9, and the returned list no longer shows it.
		String list = post("/record/couponTournament/delete", manager, form("id", "" + id)).body();
		assertFalse(list.contains("Mistake"), list);
		assertEquals(9, row("SELECT StatusValue FROM CouponTournaments WHERE TournamentID=?", id).getSMALLINT("StatusValue"));
	}

}
