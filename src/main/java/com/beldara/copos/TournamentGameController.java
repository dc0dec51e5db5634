/*
 * Serves the electronic skill tournament endpoints under /skill. It lists open tournaments with
 * top-ten leaderboards, tells whether a PIN played recently, charges an entry that creates an
 * ActivityPlays row, and later records that play's score. A client calls beginTournamentGame
 * first, keeps the returned TransactionID, and passes it to updateTournamentGame. All methods
 * share the configured login interval and the Service, which supplies connections, the time zone
 * and community prize settings. Each call opens its own Accessor and closes it on exit.
 */
package com.beldara.copos;

import com.beldara.cogas.messaging.BeginTournamentGameRequest;
import com.beldara.cogas.messaging.BeginTournamentGameResponse;
import com.beldara.cogas.messaging.GetTournamentGameResponse;
import com.beldara.cogas.messaging.LeaderBoardEntry;
import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.cogas.messaging.ResponseCode;
import com.beldara.cogas.messaging.UpdateTournamentGameRequest;
import com.beldara.cogas.messaging.UpdateTournamentGameResponse;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.ui.FormattingUtils;

import java.sql.Timestamp;

import org.ralledor.configuration.Configuration;
import org.ralledor.core.NameObject;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.JSONPatchContentReader;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentParam;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.Filters;
import org.ralledor.http.server.annotations.POST;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.TypeUtils;

@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders(
{ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters(
{ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters(
{ })
@Path("/skill")
public class TournamentGameController
{
	// Login interval in seconds. Because it is a long, the millisecond products computed from it
	// below use long arithmetic rather than int.
	private long secondsBetweenLogins;

	public TournamentGameController(Service service) throws Throwable
	{
		this.service = service;

		Configuration config = service.getConfiguration();

		// Defaults to 60 when the key is absent. With that default, the listing grace window is
		// 60*1000*5 = 300000 ms (five minutes) and the play window is 60000 ms.
		secondsBetweenLogins = config.getIntegerValue("Application.secondsBetweenLogins", 60);
	}

	private final Service service;

	@POST
	@Path("/getTournamentGame")
	public GetTournamentGameResponse getTournamentGame(Trace parent) throws Throwable
	{
		GetTournamentGameResponse successResponse = new GetTournamentGameResponse();

		// Tournaments stay listed for five login intervals past their end
		Timestamp endTs = new Timestamp(System.currentTimeMillis() - secondsBetweenLogins * 1000 * 5);

		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			// Only electronic tournaments with no Ended or Closed value qualify, and their End
			// must lie after now minus the grace window. TOP(1) keeps a single qualifying row.
			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT TOP(1) * FROM CouponTournaments WHERE [End]>? AND TournamentTypeValue=? AND Ended IS NULL AND Closed IS NULL", endTs,
					TournamentType.Electronic.getValue());

			if (tournamentRow == null)
			{
				// When no tournament qualifies, the caller gets a freshly constructed response
				// with none of the fields below set, not an error.
				return new GetTournamentGameResponse();
			}

			successResponse.Name = tournamentRow.getVARCHAR("Name");
			successResponse.AwardPoints = tournamentRow.getBIGINT("AwardPoints");
			successResponse.EntryPrice = tournamentRow.getBIGINT("EntryPrice");
			successResponse.GameID = tournamentRow.getBIGINT("TournamentID");
			successResponse.MinimumScore = tournamentRow.getINTEGER("MinimumScore");
			// A null Attempts or Duration column is sent as 0.
			successResponse.Attempts = TypeUtils.replaceNullWithZero(tournamentRow.getNullableINTEGER("Attempts"));
			successResponse.Duration = TypeUtils.replaceNullWithZero(tournamentRow.getNullableINTEGER("Duration"));

			Timestamp tournamentEnd = tournamentRow.getTIMESTAMP("End");

			// End is rendered in the service's time zone.
			successResponse.LocalEndDateTime = FormattingUtils.formatAsLongLocalDateTime(tournamentEnd.getTime(), service.getTimeZone());

			// The leaderboard holds at most ten Skills plays for this tournament created at or
			// after its Start, highest Score first. It has no grouping, so a player with several
			// plays can appear more than once.
			String sql = "SELECT TOP (10) Players.FirstName,Players.LastName,PIN,Score,Recorded FROM ActivityPlays"
					+ " JOIN Players ON Players.AccountNumber=ActivityPlays.PlayerAccountNumber"
					+ " JOIN PINs on PINs.PlayerAccountNumber=Players.AccountNumber"
					+ " JOIN CouponTournaments ON CouponTournaments.TournamentID=ActivityPlays.GameID"
					+ " WHERE ActivityPlays.Created>=Coupontournaments.Start AND ProductTypeValue=? AND GameID=? AND CouponTournaments.Ended IS NULL"
					+ " ORDER BY Score DESC";

			RowSet playersRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), successResponse.GameID);
			// The array is sized to the rows actually returned, so it holds zero to ten entries.
			successResponse.LeaderBoardEntries = new LeaderBoardEntry[playersRowSet.size()];

			for (int i = 0; i < successResponse.LeaderBoardEntries.length; i++)
			{
				LeaderBoardEntry entry = new LeaderBoardEntry();
				Row row = playersRowSet.getRow(i);

				entry.FirstName = row.getVARCHAR("FirstName");
				entry.LastName = row.getVARCHAR("LastName");
				entry.PIN = row.getVARCHAR("PIN");
				entry.Score = row.getINTEGER("Score");

				successResponse.LeaderBoardEntries[i] = entry;
			}
		}

		return successResponse;
	}

	// Uses the same filter and mapping as getTournamentGame but returns every qualifying
	// tournament. It runs one leaderboard query per tournament on the same accessor, and an empty
	// array means none qualify.
	@POST
	@Path("/getTournamentGames")
	public GetTournamentGameResponse[] getTournamentGames(Trace parent) throws Throwable
	{
		// Tournaments stay listed for five login intervals past their end
		Timestamp endTs = new Timestamp(System.currentTimeMillis() - secondsBetweenLogins * 1000 * 5);

		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			RowSet tournamentRows = SqlUtils.executeQuery(parent, accessor, null,
					"SELECT * FROM CouponTournaments WHERE [End]>? AND TournamentTypeValue=? AND Ended IS NULL AND Closed IS NULL", endTs,
					TournamentType.Electronic.getValue());

			GetTournamentGameResponse[] responses = new GetTournamentGameResponse[tournamentRows.size()];

			for (int j = 0; j < responses.length; j++)
			{
				GetTournamentGameResponse response = new GetTournamentGameResponse();

				responses[j] = response;
				Row tournamentRow = tournamentRows.getRow(j);

				response.Name = tournamentRow.getVARCHAR("Name");
				response.AwardPoints = tournamentRow.getBIGINT("AwardPoints");
				response.EntryPrice = tournamentRow.getBIGINT("EntryPrice");
				response.GameID = tournamentRow.getBIGINT("TournamentID");
				response.MinimumScore = tournamentRow.getINTEGER("MinimumScore");
				response.Attempts = TypeUtils.replaceNullWithZero(tournamentRow.getNullableINTEGER("Attempts"));
				response.Duration = TypeUtils.replaceNullWithZero(tournamentRow.getNullableINTEGER("Duration"));

				Timestamp tournamentEnd = tournamentRow.getTIMESTAMP("End");

				response.LocalEndDateTime = FormattingUtils.formatAsLongLocalDateTime(tournamentEnd.getTime(), service.getTimeZone());

				String sql = "SELECT TOP (10) Players.FirstName,Players.LastName,PIN,Score,Recorded FROM ActivityPlays"
						+ " JOIN Players ON Players.AccountNumber=ActivityPlays.PlayerAccountNumber"
						+ " JOIN PINs on PINs.PlayerAccountNumber=Players.AccountNumber"
						+ " JOIN CouponTournaments ON CouponTournaments.TournamentID=ActivityPlays.GameID"
						+ " WHERE ActivityPlays.Created>=Coupontournaments.Start AND ProductTypeValue=? AND GameID=? AND CouponTournaments.Ended IS NULL"
						+ " ORDER BY Score DESC";

				RowSet playersRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), response.GameID);
				response.LeaderBoardEntries = new LeaderBoardEntry[playersRowSet.size()];

				for (int i = 0; i < response.LeaderBoardEntries.length; i++)
				{
					LeaderBoardEntry entry = new LeaderBoardEntry();
					Row row = playersRowSet.getRow(i);

					entry.FirstName = row.getVARCHAR("FirstName");
					entry.LastName = row.getVARCHAR("LastName");
					entry.PIN = row.getVARCHAR("PIN");
					entry.Score = row.getINTEGER("Score");

					response.LeaderBoardEntries[i] = entry;
				}
			}

			return responses;
		}
	}

	// True when the PIN has any Skills play created within the last secondsBetweenLogins seconds.
	// With 60, a play created 45 seconds ago gives true and one from 90 seconds ago gives false.
	@POST
	@Path("/isTournamentGameLocked")
	public Boolean isTournamentGameLocked(Trace parent, @ContentParam String PIN) throws Throwable
	{
		Timestamp endTs = new Timestamp(System.currentTimeMillis() - secondsBetweenLogins * 1000);

		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			ProductType productType = ProductType.Skills;
			Row playerRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT TOP(1) * FROM PINs JOIN ActivityPlays ON ActivityPlays.PlayerAccountNumber=PINs.PlayerAccountNumber"
							+ " WHERE PIN=? AND Retired IS NULL AND ProductTypeValue=? AND ActivityPlays.Created>?",
					PIN, productType.getValue(), endTs);

			return playerRow != null;
		}
	}

	// Charges the entry price from SkillBalance and inserts the ActivityPlays row whose key
	// becomes the TransactionID. All of this runs in one transaction that is committed only after
	// that insert. The early returns (InvalidState, InvalidPIN, InsufficientFunds) all happen
	// before the commit.
	@POST
	@Path("/beginTournamentGame")
	public BeginTournamentGameResponse beginTournamentGame(Trace parent, @ContentParam BeginTournamentGameRequest request) throws Throwable
	{
		BeginTournamentGameResponse successResponse = new BeginTournamentGameResponse(ResponseCode.Success);

		// The grace window here is one login interval, not five, so a tournament can still be
		// entered for secondsBetweenLogins seconds after its End.
		Timestamp endTs = new Timestamp(System.currentTimeMillis() - secondsBetweenLogins * 1000);
		// One timestamp is used for every Created and Recorded value written in this call.
		Timestamp nowTs = SqlUtils.now();

		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			try (Transaction transaction = accessor.beginTransaction("PurchasePoints"))
			{
				Row tournamentsRow = SqlUtils.executeQueryOne(parent, accessor, null,
						"SELECT * FROM CouponTournaments WHERE [End]>? AND TournamentID=?", endTs, request.GameID);

				// Any non-null Closed value rejects entry. Ended is not checked here.
				if (tournamentsRow == null || tournamentsRow.getNullableINTEGER("Closed") != null)
				{
					return new BeginTournamentGameResponse(ResponseCode.InvalidState);
				}

				long amount = tournamentsRow.getBIGINT("EntryPrice");
				// The play's sequence number is the stored counter plus 1001, read before the
				// counter is incremented below. A stored 4 gives 1005, and the next entrant then
				// reads 5 and gets 1006.
				int sequenceNumber = tournamentsRow.getINTEGER("SequenceNumber") + 1001;

				successResponse.MinimumScore = tournamentsRow.getINTEGER("MinimumScore");

				successResponse.Attempts = TypeUtils.replaceNullWithZero(tournamentsRow.getNullableINTEGER("Attempts"));
				successResponse.Duration = TypeUtils.replaceNullWithZero(tournamentsRow.getNullableINTEGER("Duration"));

				Timestamp tournamentEnd = tournamentsRow.getTIMESTAMP("End");

				successResponse.LocalEndDateTime = FormattingUtils.formatAsLongLocalDateTime(tournamentEnd.getTime(), service.getTimeZone());

				accessor.executeQuery(parent, null,
						"UPDATE CouponTournaments SET SequenceNumber=SequenceNumber+1 WHERE TournamentID=?", request.GameID);

				int score = 0;
				// A new play starts at score 0, so the flag is true whenever MinimumScore is
				// positive and null otherwise, never false.
				Boolean scoreBelowMinimum = score < successResponse.MinimumScore ? true : null;

				successResponse.EntryPrice = amount;

				// Charge the user
				Row playerRow = SqlUtils.executeQueryOne(parent, accessor, null,
						"SELECT * FROM Balances JOIN PINs ON PINs.PlayerAccountNumber=Balances.PlayerAccountNumber WHERE PIN=? AND Retired IS NULL",
						request.PIN);

				UserPageController.TransactionResult result = new UserPageController.TransactionResult();

				if (playerRow == null)
				{
					return new BeginTournamentGameResponse(ResponseCode.InvalidPIN);
				}

				// These balances are read before the debit, so the PlayerTransactions row records
				// pre-charge values.
				result.cashableCashBalance = playerRow.getBIGINT("CashableCashBalance");
				result.nonCashableCashBalance = playerRow.getBIGINT("NonCashableCashBalance");
				result.pointBalance = playerRow.getBIGINT("PointBalance");
				result.bingoBalance = playerRow.getBIGINT("BingoBalance");
				result.skillBalance = playerRow.getBIGINT("SkillBalance");

				long playerAccountNumber = playerRow.getBIGINT("PlayerAccountNumber");

				ProductType productType = ProductType.Skills;

				successResponse.Balance = playerRow.getBIGINT("SkillBalance");

				// A balance equal to the price is allowed: 500 against an EntryPrice of 500 leaves
				// 0. On a shortfall nothing is debited, and the error carries the current balance.
				if (successResponse.Balance < successResponse.EntryPrice)
				{
					BeginTournamentGameResponse error = new BeginTournamentGameResponse(ResponseCode.InsufficientFunds);
					error.Balance = successResponse.Balance;
					return error;
				}

				// The returned Balance is computed from the value read, not re-read after the
				// UPDATE.
				successResponse.Balance -= successResponse.EntryPrice;

				accessor.executeUpdate(parent, null,
						"UPDATE Balances SET SkillBalance=SkillBalance-? WHERE PlayerAccountNumber=?",
						amount, playerAccountNumber);

				// The generated key links the play to this Entry transaction through
				// PurchasePlayerTransactionID.
				result.playerTransactionID = SqlUtils.insertAndGetLongKey(parent, accessor, "PlayerTransactions",
						new NameObject("CashableCash", amount),
						new NameObject("NonCashableCash", 0),
						new NameObject("Points", 0),
						new NameObject("TransactionTypeValue", PlayerTransactionType.Entry.getValue()),
						new NameObject("PlayerAccountNumber", playerAccountNumber),
						new NameObject("CashableCashBalance", result.cashableCashBalance),
						new NameObject("NonCashableCashBalance", result.nonCashableCashBalance),
						new NameObject("PointBalance", result.pointBalance),
						new NameObject("ProductTypeValue", productType.getValue()),
						new NameObject("Created", nowTs));

				// Contribute a portion of the players purchase to the community prize
				CommunityPrizeDefinition community = service.getCommunityPrizeDefinition();

				// When a definition exists, the rounded share contributionRatio × amount goes to
				// the community prize inside the same transaction. For example, a ratio of 0.05 on
				// an entry of 200 contributes 10.
				if (community != null)
					service.contributeToCommunityPrize(parent, accessor, nowTs, Math.round(community.contributionRatio * amount));

				// Score and its flag hold their starting values until updateTournamentGame
				// overwrites them.
				successResponse.TransactionID = SqlUtils.insertAndGetLongKey(parent, accessor, "ActivityPlays",
						new NameObject("Created", nowTs),
						new NameObject("PlayerAccountNumber", playerAccountNumber),
						new NameObject("ProductTypeValue", productType.getValue()),
						new NameObject("ItemCount", 0),
						new NameObject("GameID", request.GameID),
						new NameObject("PurchasePlayerTransactionID", result.playerTransactionID),
						new NameObject("Recorded", nowTs),
						new NameObject("SequenceNumber", sequenceNumber),
						new NameObject("Score", score),
						new NameObject("ScoreBelowMinimum", scoreBelowMinimum),
						new NameObject("GameTerminal", request.GameTerminal));

				transaction.commit();
			}

			return successResponse;
		}
	}

	// Records the final score for a play created by beginTournamentGame, found by the
	// TransactionID it returned. No transaction is opened, so the lookup and the update are
	// separate statements.
	@POST
	@Path("/updateTournamentGame")
	public UpdateTournamentGameResponse beginTournamentGame(Trace parent, @ContentParam UpdateTournamentGameRequest request) throws Throwable
	{
		UpdateTournamentGameResponse successResponse = new UpdateTournamentGameResponse(ResponseCode.Success);

		Timestamp nowTs = SqlUtils.now();

		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			Row tournamentsRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT TOP(1) * FROM ActivityPlays JOIN CouponTournaments ON ActivityPlays.GameID=CouponTournaments.TournamentID WHERE ID=?", request.TransactionID);

			if (tournamentsRow == null)
			{
				return new UpdateTournamentGameResponse(ResponseCode.InvalidTransactionID);
			}

			int minimum = tournamentsRow.getINTEGER("MinimumScore");
			long end = tournamentsRow.getTIMESTAMP("End").getTime();

			// There is no grace window here: once End has passed, the score is refused with
			// InvalidState.
			if (end < System.currentTimeMillis())
			{
				return new UpdateTournamentGameResponse(ResponseCode.InvalidState);
			}

			// With MinimumScore 100, a score of 80 stores true and a score of 100 or more stores
			// null.
			Boolean scoreBelowMinimum = request.Score < minimum ? true : null;

			int rows = SqlUtils.updateSingleKeyRow(parent, null, accessor, "ActivityPlays",
					new NameObject("ID", request.TransactionID),
					new NameObject("Recorded", nowTs),
					new NameObject("Score", request.Score),
					new NameObject("ScoreBelowMinimum", scoreBelowMinimum));

			// Zero updated rows means no ActivityPlays row had that ID when the update ran.
			if (rows == 0)
			{
				return new UpdateTournamentGameResponse(ResponseCode.InvalidTransactionID);
			}

			return successResponse;
		}
	}
}
