/*
 * Checks the public skill game leaderboard, fetched with no token: with no tournament it says so,
 * and once a tournament runs around the current time it ranks the recorded scores of plays within
 * its window. play inserts a play of product type 1 on game 1 and sets Recorded to the play's time
 * only when a score is given.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.get;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class LeaderboardTest {

	private static void insert(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	private static void play(long account, Timestamp created, Integer score) throws Throwable {
		insert("INSERT INTO ActivityPlays (Created, PlayerAccountNumber, ProductTypeValue, GameID, Recorded, Score) VALUES (?,?,?,?,?,?)",
				created, account, (short) 1, 1L, score == null ? null : created, score);
	}

	@Test
	void displaysTheActiveTournamentsRecordedScoresWithoutLogin() throws Throwable {
		// This check holds only while no active tournament exists; the content attribute is 2 here
		// and 10 once a tournament is shown.
		String empty = get("/report/skillGameLeaderboard", null).body();
		assertTrue(empty.contains("No active tournaments") && empty.contains("content=\"2\""), empty);

		long now = System.currentTimeMillis();
		// Status 0, from an hour ago to an hour ahead, so every play below falls inside it except
		// the one two hours back.
		insert("INSERT INTO CouponTournaments (TournamentID, [Name], StatusValue, Start, [End]) VALUES (?,?,?,?,?)", 1L, "Spring Cup", (short) 0,
				new Timestamp(now - 3600000), new Timestamp(now + 3600000));
		String[][] players = { { "Ann", "Lee", "123456" }, { "Bo", "Kim", "654321" } };
		for (int i = 0; i < players.length; i++) {
			insert("INSERT INTO Players (AccountNumber, FirstName, LastName) VALUES (?,?,?)", i + 1L, players[i][0], players[i][1]);
			insert("INSERT INTO PINs (PIN, PlayerAccountNumber) VALUES (?,?)", players[i][2], i + 1L);
		}
		play(1, new Timestamp(now - 60000), 900);
		play(2, new Timestamp(now - 30000), 1200);
		// No score and so no Recorded time; it must not replace Bo's 1,200.
		play(2, new Timestamp(now - 20000), null);
		// Two hours back, before the tournament's start, so its 5,000 must not appear.
		play(1, new Timestamp(now - 7200000), 5000);

		String board = get("/report/skillGameLeaderboard", null).body();
		assertTrue(board.contains("Spring Cup Leaderboard") && board.contains("content=\"10\""), board);
		int bo = board.indexOf("Bo Kim");
		int ann = board.indexOf("Ann Lee");
		// Bo's 1,200 outranks Ann's 900, so Bo's name comes first.
		assertTrue(bo > 0 && ann > bo, board);
		// Bo's PIN 654321 shows masked to its last three digits.
		assertTrue(board.contains("***321") && board.contains("1,200") && board.contains("900"), board);
		assertFalse(board.contains("5,000"), board);
	}

}
