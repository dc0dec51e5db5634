/*
 * Drives the JSON endpoints under /skill that game terminals call, after seeding tournaments,
 * players, PINs, balances and plays straight into the database through the connector. Each helper
 * inserts a row and then reads its key back with MAX or by name, so the tests expect no other
 * writer between those two statements. The begin and update helpers post JSON built by string
 * concatenation and map the reply onto the messaging response classes. The tests check both the
 * reply and the rows it leaves behind, such as balances, player transactions and plays.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.post;
import static com.beldara.copos.RunningService.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.ralledor.json.ObjectMapper;
import org.ralledor.sqldb.Row;

import com.beldara.cogas.messaging.BeginTournamentGameResponse;
import com.beldara.cogas.messaging.GetTournamentGameResponse;
import com.beldara.cogas.messaging.ResponseCode;
import com.beldara.cogas.messaging.UpdateTournamentGameResponse;
import com.beldara.common.db.SqlUtils;

class TerminalApiTest {

	/**
	 * Milliseconds in an hour; tournaments are placed relative to the current time with it, so the
	 * service clock decides whether a tournament is running.
	 */
	private static final long HOUR = 3600000;

	/**
	 * Runs a query that must return one row, for reading back inserted keys and asserted columns.
	 */
	private static Row row(String sql, Object... values) throws Throwable {
		return SqlUtils.executeQueryOne(null, RunningService.start().getConnector(), null, sql, values);
	}

	private static void insert(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	/**
	 * A tournament that started an hour ago and ends at the given time, at 2.00 an entry and a minimum score of 100.
	 */
	private static long tournament(String name, TournamentType type, long end) throws Throwable {
		// Status 0, with three attempts and a duration of 45, which the leaderboard test reads
		// back from the terminal reply.
		insert("INSERT INTO CouponTournaments (Name,StatusValue,Start,[End],AwardPoints,MinimumScore,EntryPrice,TournamentTypeValue,Attempts,Duration) VALUES (?,?,?,?,?,?,?,?,?,?)",
				name, 0, new Timestamp(System.currentTimeMillis() - HOUR), new Timestamp(end), 1000L, 100, 200L, type.getValue(), 3, 45);
		// The ID comes from MAX, so it belongs to this row only while no other insert into
		// CouponTournaments runs between the two statements.
		return row("SELECT MAX(TournamentID) AS ID FROM CouponTournaments").getBIGINT("ID");
	}

	/**
	 * The first name is P plus the PIN, so the account number can be found by first name; every
	 * player therefore needs a distinct PIN, and the player also gets a PIN row and a Balances row
	 * with the given skill balance.
	 */
	private static long player(String pin, long skillBalance) throws Throwable {
		insert("INSERT INTO Players (FirstName,LastName,Created) VALUES (?,?,?)", "P" + pin, "Kim", new Timestamp(System.currentTimeMillis()));
		long account = row("SELECT AccountNumber FROM Players WHERE FirstName=?", "P" + pin).getBIGINT("AccountNumber");
		insert("INSERT INTO PINs (PIN,PlayerAccountNumber,Created) VALUES (?,?,?)", pin, account, new Timestamp(System.currentTimeMillis()));
		insert("INSERT INTO Balances (PlayerAccountNumber,SkillBalance) VALUES (?,?)", account, skillBalance);
		return account;
	}

	/**
	 * Records a play as product type 1, created and recorded at the given time with the given
	 * score; the lock and leaderboard checks work from these created times and scores.
	 */
	private static long play(long tournamentID, long account, long created, int score) throws Throwable {
		insert("INSERT INTO ActivityPlays (Created,PlayerAccountNumber,ProductTypeValue,GameID,ItemCount,Recorded,Score) VALUES (?,?,?,?,?,?,?)",
				new Timestamp(created), account, 1, tournamentID, 0, new Timestamp(created), score);
		return row("SELECT MAX(ID) AS ID FROM ActivityPlays").getBIGINT("ID");
	}

	/**
	 * Posts the PIN, terminal T1 and game ID; the tests pass a tournament ID as the game ID.
	 */
	private static BeginTournamentGameResponse begin(String pin, long gameID) throws Throwable {
		return ObjectMapper.readObject(postJson("/skill/beginTournamentGame", "{\"PIN\":\"" + pin + "\",\"GameTerminal\":\"T1\",\"GameID\":" + gameID + "}").body(),
				BeginTournamentGameResponse.class);
	}

	/**
	 * The TransactionID sent is an ActivityPlays ID; only the response code of the reply is
	 * returned.
	 */
	private static ResponseCode update(long transactionID, int score) throws Throwable {
		return ObjectMapper.readObject(postJson("/skill/updateTournamentGame", "{\"TransactionID\":" + transactionID + ",\"Score\":" + score + "}").body(),
				UpdateTournamentGameResponse.class).ResponseCode;
	}

	@Test
	void terminalReadsTheElectronicTournamentsWithTheirLeaderboard() throws Throwable {
		// Before this test adds its tournaments, the single-game endpoint must answer with no
		// Name.
		assertNull(ObjectMapper.readObject(postJson("/skill/getTournamentGame", "").body(), GetTournamentGameResponse.class).Name);
		long now = System.currentTimeMillis();
		long id = tournament("Arcade", TournamentType.Electronic, now + HOUR);
		// A Manual tournament running at the same time must not be picked: the terminal endpoints
		// list only Electronic ones.
		tournament("Desk", TournamentType.Manual, now + HOUR);
		// Plays a minute old, with scores 400 and 800, form the leaderboard.
		play(id, player("50000001", 0), now - 60000, 400);
		play(id, player("50000002", 0), now - 60000, 800);

		GetTournamentGameResponse game = ObjectMapper.readObject(postJson("/skill/getTournamentGame", "").body(), GetTournamentGameResponse.class);
		assertEquals("Arcade", game.Name);
		assertEquals(id, game.GameID);
		assertEquals(200, game.EntryPrice);
		assertEquals(3, game.Attempts);
		assertEquals(45, game.Duration);
		assertEquals(2, game.LeaderBoardEntries.length);
		// The leaderboard is ordered by score, highest first: 800 then 400, so the second PIN sits
		// at index 0.
		assertEquals("50000002", game.LeaderBoardEntries[0].PIN);
		assertEquals(800, game.LeaderBoardEntries[0].Score);

		// With only the Arcade tournament open as Electronic, the list holds one game, and its
		// second entry is the 400 score.
		GetTournamentGameResponse[] games = ObjectMapper.readObject(postJson("/skill/getTournamentGames", "").body(), GetTournamentGameResponse[].class);
		assertEquals(1, games.length);
		assertEquals("50000001", games[0].LeaderBoardEntries[1].PIN);
	}

	@Test
	void aPinIsLockedForAMinuteAfterItsLastTournamentEntry() throws Throwable {
		long now = System.currentTimeMillis();
		long account = player("50000003", 0);
		long id = tournament("Lock", TournamentType.Manual, now + HOUR);
		// A play two minutes old leaves the PIN unlocked; a play created now locks it, because the
		// lock lasts a minute after the last entry.
		play(id, account, now - 120000, 0);
		assertEquals("false", postJson("/skill/isTournamentGameLocked", "\"50000003\"").body());
		play(id, account, now, 0);
		assertEquals("true", postJson("/skill/isTournamentGameLocked", "\"50000003\"").body());
	}

	@Test
	void beginningAGamePaysTheEntryFromTheSkillBalance() throws Throwable {
		long now = System.currentTimeMillis();
		long id = tournament("Paid", TournamentType.Manual, now + HOUR);
		long account = player("50000004", 500);

		// A balance of 500 less the 200 entry price leaves 300, which is written to Balances and
		// also returned in the response.
		BeginTournamentGameResponse response = begin("50000004", id);
		assertEquals(ResponseCode.Success, response.ResponseCode);
		assertEquals(300, response.Balance);
		assertEquals(300, row("SELECT SkillBalance FROM Balances WHERE PlayerAccountNumber=?", account).getBIGINT("SkillBalance"));
		Row entry = row("SELECT * FROM PlayerTransactions WHERE PlayerAccountNumber=?", account);
		// The purchase is stored as transaction type 10 with 200 in CashableCash, and the play it
		// creates points back to it through PurchasePlayerTransactionID.
		assertEquals(10, entry.getSMALLINT("TransactionTypeValue"));
		assertEquals(200, entry.getBIGINT("CashableCash"));
		Row play = row("SELECT * FROM ActivityPlays WHERE ID=?", response.TransactionID);
		assertEquals(id, play.getBIGINT("GameID"));
		assertEquals(entry.getBIGINT("ID"), play.getBIGINT("PurchasePlayerTransactionID"));
		// This first entry must give the play sequence number 1001 and set the tournament's
		// SequenceNumber to 1.
		assertEquals(1001, play.getINTEGER("SequenceNumber"));
		assertEquals("T1", play.getVARCHAR("GameTerminal"));
		assertEquals(0, play.getINTEGER("Score"));
		assertEquals(1, row("SELECT SequenceNumber FROM CouponTournaments WHERE TournamentID=?", id).getINTEGER("SequenceNumber"));

		player("50000005", 100);
		// Failed begins change nothing: 100 is below the 200 entry, an unknown PIN is rejected,
		// and a tournament that ended an hour ago is in an invalid state; the first player's
		// balance stays at 300.
		BeginTournamentGameResponse poor = begin("50000005", id);
		assertEquals(ResponseCode.InsufficientFunds, poor.ResponseCode);
		assertEquals(100, poor.Balance);
		assertEquals(ResponseCode.InvalidPIN, begin("59999999", id).ResponseCode);
		assertEquals(ResponseCode.InvalidState, begin("50000004", tournament("Over", TournamentType.Manual, now - HOUR)).ResponseCode);
		assertEquals(300, row("SELECT SkillBalance FROM Balances WHERE PlayerAccountNumber=?", account).getBIGINT("SkillBalance"));
	}

	@Test
	void aClosedOrDeletedTournamentLeavesTheTerminalsUntilReopened() throws Throwable {
		// Close, open and delete are posted by a user with both the Clerk and Manager roles.
		RunningService.createUser("max", "secret", "Clerk", "Manager");
		String manager = RunningService.login("max", "secret");
		long id = tournament("Shut", TournamentType.Electronic, System.currentTimeMillis() + HOUR);
		long account = player("50000007", 500);

		// A closed tournament leaves the terminal list and refuses entries without charging, so
		// the balance stays at 500.
		post("/record/couponTournament/close", manager, form("id", "" + id));
		assertFalse(listed(id));
		assertEquals(ResponseCode.InvalidState, begin("50000007", id).ResponseCode);
		assertEquals(500, row("SELECT SkillBalance FROM Balances WHERE PlayerAccountNumber=?", account).getBIGINT("SkillBalance"));

		// Re-opening lists it again; deleting removes it again and entries are refused.
		post("/record/couponTournament/open", manager, form("id", "" + id));
		assertTrue(listed(id));

		post("/record/couponTournament/delete", manager, form("id", "" + id));
		assertFalse(listed(id));
		assertEquals(ResponseCode.InvalidState, begin("50000007", id).ResponseCode);
	}

	/**
	 * Tells whether the tournament appears in the terminal's list of running Electronic games.
	 */
	private static boolean listed(long id) throws Throwable {
		GetTournamentGameResponse[] games = ObjectMapper.readObject(postJson("/skill/getTournamentGames", "").body(), GetTournamentGameResponse[].class);
		return java.util.Arrays.stream(games).anyMatch(game -> game.GameID == id);
	}

	@Test
	void terminalSubmitsTheScoreOfAStartedGame() throws Throwable {
		long now = System.currentTimeMillis();
		long account = player("50000006", 0);
		long playID = play(tournament("Scored", TournamentType.Manual, now + HOUR), account, now, 0);
		// The query also requires ScoreBelowMinimum to be null, so the stored 900 must come with
		// no below-minimum mark.
		assertEquals(ResponseCode.Success, update(playID, 900));
		assertEquals(900, row("SELECT Score FROM ActivityPlays WHERE ID=? AND ScoreBelowMinimum IS NULL", playID).getINTEGER("Score"));

		// An unknown play ID is rejected, and a score for a tournament that ended an hour ago is
		// refused and leaves the stored score at 0.
		assertEquals(ResponseCode.InvalidTransactionID, update(999999, 900));
		long late = play(tournament("Late", TournamentType.Manual, now - HOUR), account, now - HOUR, 0);
		assertEquals(ResponseCode.InvalidState, update(late, 900));
		assertEquals(0, row("SELECT Score FROM ActivityPlays WHERE ID=?", late).getINTEGER("Score"));
	}

}
