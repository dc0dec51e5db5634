/*
 * Runs the "copos" server application: onStart reads configuration, opens the "cogas" database
 * connector, registers the HTTP page controllers, writes enum values to the database and starts
 * three recurring timer jobs. Those jobs record a daily liability snapshot, re-aggregate
 * per-player activity for recent gaming days, and end overdue tournaments. The same class also
 * serves the controllers with helpers for PIN creation, tournament settlement and rescheduling,
 * community prize contributions and quarter-end dates. Most fields are set only in onStart, so
 * getters and helpers depend on it having run first. Gaming days are shifted from local midnight
 * by a stored start-of-day offset in minutes.
 */
package com.beldara.copos;

import com.beldara.algorithms.RNG;
import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.cogas.PlayerDesignation;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.common.users.Role;
import com.beldara.common.users.UserController;
import com.beldara.copos.W9.W9PageController;
import com.beldara.messaging.pos.CashDrawerTransactionType;
import com.beldara.utils.TimeZoneUtils;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

import org.ralledor.concurrent.TimeBase;
import org.ralledor.concurrent.TimerRunnable;
import org.ralledor.concurrent.TimerTask;
import org.ralledor.configuration.Configuration;
import org.ralledor.core.NameObject;
import org.ralledor.frameworks.ConnectorController;
import org.ralledor.frameworks.CoreEnvironment;
import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.html.elements.Element;
import org.ralledor.http.server.HttpTransport;
import org.ralledor.security.SecurityUtils;
import org.ralledor.services.ResourceController;
import org.ralledor.services.SessionServerApplication;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.KeyValueStore;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.DateTimeUtils;
import org.ralledor.utils.TypeUtils;

/**
 * Session-based application whose fields hold configuration values and shared objects created in
 * onStart and read by the registered controllers through the getters.
 */
public class Service extends SessionServerApplication<UserSession> {
	/**
	 * Created in onStart; every SQL call in this class opens an Accessor from it, and both
	 * UserController and the key-value store are built on it.
	 */
	private Connector connector;

	/**
	 * Resolved in onStart from the key-value store; it drives every gaming-day, snapshot and
	 * prize-schedule calculation below.
	 */
	private TimeZone timeZone;

	/**
	 * Holds the "startOfDayOffset" entry read by getStartOfDateOffset; it must exist before the
	 * time zone lookup.
	 */
	private KeyValueStore keyValueStore;

	private UserController userController;

	private GameRecordController gameRecordController;

	double maxCashDrawerFill;

	/**
	 * Passed together with PINDigits to RNG.generateRandomPIN on each createPIN attempt.
	 */
	int maxRepeatDigits;

	int PINDigits;

	/**
	 * A single generator shared by PIN creation and the random community prize schedule.
	 */
	RNG random;

	/**
	 * Loaded from JSON with a null default; contributeToCommunityPrize reads its fields directly,
	 * so it must be configured before contributions are made.
	 */
	private CommunityPrizeDefinition communityPrizeDefinition;

	private Mode mode;

	private UserPageController userPageController;

	/**
	 * Seconds a tournament must be past its End before runTournamentJob ends it; the default is
	 * 60.
	 */
	private long endTournamentDelayS;

	private int minimumAge;

	/**
	 * Hands the runner a factory so it can build the Service from the environment and operator
	 * transport it creates.
	 */
	static public void main(String[] args) throws Throwable {
		new ServerApplicationRunner().<Service, UserSession>run(args, (coreEnvironment,
				operatorServer) -> new Service(coreEnvironment, operatorServer));

	}

	/**
	 * Only the RNG is created here; connector, controllers, settings and timers all wait for
	 * onStart.
	 */
	public Service(CoreEnvironment coreEnvironment, HttpTransport operatorServer) throws Throwable {
		super("copos", coreEnvironment, operatorServer);
		this.random = new RNG();
		
	}

	/**
	 * Order matters: the connector must exist before UserController and the key-value store, the
	 * store before the time zone lookup, and the time zone before the snapshot and aggregation
	 * jobs that use it.
	 */
	@Override
	public void onStart(Trace parent) throws Throwable {
		Configuration configuration = getConfiguration();
		minimumAge = configuration.getIntegerValue("Application.minimumAge", 19);
		// A static assignment, so it affects every Element in the process, not only this service's
		// pages.
		Element.HREF_LOCAL_DIRECTORY = "/resources/external";
		endTournamentDelayS = configuration.getLongValue("Application.endTournamentDelayS", 60);
		maxCashDrawerFill = configuration.getDoubleValue("Application.Cashier.maxCashDrawerFill", 100000.0);
		maxRepeatDigits = configuration.getIntegerValue("Application.PIN.maxRepeatDigits", 5);
		PINDigits = configuration.getIntegerValue("Application.PIN.PINDigits", 8);

		communityPrizeDefinition = configuration.getJSONObject("Application.communityPrizeDefinition", null,
				CommunityPrizeDefinition.class);
		mode = configuration.getEnumValue("Application.mode", Mode.BINGO_POINTS, Mode.class);
		ConnectorController connectorPages = new ConnectorController(this);
		this.connector = connectorPages.createConnector(parent, "cogas");

		userController = new UserController(this, connector);

		this.gameRecordController = new GameRecordController(this);
		getOperatorServer().registerHandlers(userController);

		getPublicServer().registerHandlers(new ResourceController(this));

		userPageController = new UserPageController(this);
		getPublicServer().registerHandlers(userPageController);

		// This second instance replaces the one created above and is the one both registered and
		// kept in the field.
		this.gameRecordController = new GameRecordController(this);
		getPublicServer().registerHandlers(gameRecordController);

		getPublicServer().registerHandlers(new ClerkPageController(this));

		getPublicServer().registerHandlers(new W9PageController(this));

		getPublicServer().registerHandlers(new TournamentGameController(this));

		getPublicServer().registerHandlers(new ReportController(this));

		// Sessions the session filter treats as abnormal are passed to the user page controller.
		getSessionFilter().setAbnormalSessionHandler(userPageController);

		keyValueStore = new KeyValueStore(connector, "kv", "cogas");

		this.timeZone = TimeZoneUtils.getBestEffortTimeZone(parent, this, keyValueStore);

		try (Accessor accessor = connector.openAccessor(parent)) {
			SqlUtils.writeEnumValues(parent, CashDrawerTransactionType.class, accessor);
			SqlUtils.writeEnumValues(parent, PlayerTransactionType.class, accessor);
			SqlUtils.writeEnumValues(parent, Role.class, accessor);
			SqlUtils.writeEnumValues(parent, ProductType.class, accessor);
			SqlUtils.writeEnumValues(parent, PlayerDesignation.class, accessor);
		}

		// Runs synchronously now and then keeps rescheduling itself; see
		// startDailyLiabilitySnapshot.
		startDailyLiabilitySnapshot(parent);

		// The stored offset is in minutes and 30 more are added; with a stored 360 this gives 390
		// minutes, passed below as 23,400,000 ms.
		long startOfDayOffset = getStartOfDateOffset(parent) + 30;

		// Called once at startup in addition to the daily schedule, so aggregation does not wait
		// for the first timer fire.
		runStartOfDayJob(parent);
		getTimerScheduler().schedule("runStartOfDayJob", TimeBase.DAY, startOfDayOffset * 60 * 1000, 0,
				new TimerRunnable() {
					@Override
					public void run(Trace parent, TimerTask event) throws Throwable {
						runStartOfDayJob(parent);
					}
				});

		// Fires every 60,000 ms from startup, but runTournamentJob only acts while
		// timerTournamentEnd is true.
		getTimerScheduler().schedule("runTournamentJob", TimeBase.FREE, 0, 60000, new TimerRunnable() {
			@Override
			public void run(Trace parent, TimerTask event) throws Throwable {
				runTournamentJob(parent);
			}
		});
	}

	@Override
	public void onStop() {

	}

	public Connector getConnector() {
		return connector;
	}

	public KeyValueStore getKeyValueStore() {
		return keyValueStore;
	}

	public Mode getMode() {
		return mode;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Computed from the zone on each call rather than stored, so it follows daylight-saving
	 * changes.
	 */
	public ZoneOffset getCurrentTimeZoneOffset() {
		return DateTimeUtils.getOffset(timeZone);
	}

	public UserController getUserController() {
		return userController;
	}

	public double getMaxCashDrawerFill() {
		return maxCashDrawerFill;
	}

	public int getMaxRepeatDigits() {
		return maxRepeatDigits;
	}

	/**
	 * Makes up to 100 attempts; each generates a PIN and inserts it into PINs with the drawer
	 * session, account and time, returning the first PIN whose insert succeeds. Failed inserts are
	 * printed and retried, and after 100 failures a bare Exception is thrown.
	 */
	public String createPIN(Trace parent, Accessor accessor, long playerAccountNumber, long cashDrawerSessionID,
			Timestamp nowTs) throws Exception, Throwable {
		for (int i = 0; i < 100; i++) {
			try {
				String PIN = random.generateRandomPIN(maxRepeatDigits, PINDigits);
				SqlUtils.insert(parent, accessor, "PINs", //
						new NameObject("PIN", PIN), //
						new NameObject("CashDrawerSessionID", cashDrawerSessionID), //
						new NameObject("PlayerAccountNumber", playerAccountNumber), //
						new NameObject("Created", nowTs));
				return PIN;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		throw new Exception();
	}

	public CommunityPrizeDefinition getCommunityPrizeDefinition() {
		return communityPrizeDefinition;
	}

	/**
	 * Formats the GamingDay string stored with each liability snapshot.
	 */
	DateTimeFormatter GAMING_DAY_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	/**
	 * Self-rescheduling chain: createLiabilitySnapshot writes a snapshot when inside its window
	 * and returns the milliseconds to the next gate, which becomes the delay of a one-shot timer
	 * (period 0) that calls this method again.
	 */
	void startDailyLiabilitySnapshot(Trace parent) throws Throwable {

		long offset = createLiabilitySnapshot(parent);

		this.getTimerScheduler().schedule("Daily Liability", TimeBase.FREE, offset, 0, new TimerRunnable() {
			@Override
			public void run(Trace parent, TimerTask event) throws Throwable {
				startDailyLiabilitySnapshot(parent);
			}
		});
	}

	void runStartOfDayJob(Trace parent) throws Throwable {
		// Yesterday, the date in the service's zone, at UTC midnight. Subtracting the zone offset
		// below moves it to local midnight expressed in UTC. For an offset of -5h (-18,000,000 ms),
		// minutes is 300, so the result is 05:00 UTC.
		OffsetDateTime odt = LocalDate.now(getTimeZone().toZoneId()).minusDays(1).atStartOfDay()
				.atOffset(ZoneOffset.UTC);

		long offset = this.getTimeZone().getOffset(odt.toEpochSecond() * 1000);
		long minutes = -offset / 1000 / 60;

		odt = odt.plusMinutes(minutes);
		// Re-aggregates yesterday and the day before; each call deletes and rewrites its gaming
		// day, so running the job again replaces rows instead of adding to them.
		try (Accessor accessor = this.getConnector().openAccessor(parent)) {
			aggregatePlayerActivities(parent, accessor, odt);
			aggregatePlayerActivities(parent, accessor, odt.minusDays(1));
		}

	}

	/**
	 * runTournamentJob does nothing while this stays false, its initial value.
	 */
	boolean timerTournamentEnd = false;

	/**
	 * Ends every tournament with no Ended time whose End is earlier than now minus
	 * endTournamentDelayS; with the default of 60 it must have ended over a minute ago. The timer
	 * passes no user ID, so ManualEndUserID and RecordCashierID are written as null.
	 */
	void runTournamentJob(Trace parent) throws Throwable {
		if (timerTournamentEnd) {
			Timestamp adjustedEnd = new Timestamp(System.currentTimeMillis() - endTournamentDelayS * 1000);
			try (Accessor accessor = this.getConnector().openAccessor(parent)) {
				RowSet rowSet = accessor.executeQuery(parent, null,
						"SELECT * FROM CouponTournaments WHERE Ended IS NULL AND [END]<?", adjustedEnd);
				for (Row row : rowSet.rows()) {
					endTournament(parent, accessor, row.getBIGINT("TournamentID"), null);
				}
			}
		}
	}

	/**
	 * Manual entry point: opens its own accessor for the settlement and closes it afterwards.
	 */
	public void endTournament(Trace parent, long tournamentID, long userID) throws Throwable {
		try (Accessor accessor = this.getConnector().openAccessor(parent)) {
			endTournament(parent, accessor, tournamentID, userID);
		}
	}

	/**
	 * Settles one tournament in a single transaction: loads the tournament, finds the qualifying
	 * recorded Skills plays, pays a sole top scorer, marks the tournament END and reschedules it
	 * (or PENDING on a tie), then records any still-open plays. The commit is the last step, so an
	 * exception anywhere before it leaves the transaction uncommitted.
	 */
	private void endTournament(Trace parent, Accessor accessor, long tournamentID, Long userID) throws Throwable {
		Timestamp nowTs = SqlUtils.now();
		try (Transaction transaction = accessor.beginTransaction("EndTournament")) {

			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT * FROM CouponTournaments WHERE TournamentID=?", tournamentID);
			int minimumScore = tournamentRow.getINTEGER("MinimumScore");

			// Only recorded plays with ItemCount 0 for this tournament and a score of at least
			// MinimumScore count, sorted highest first.
			RowSet playerRows = accessor.executeQuery(parent, null,
					"SELECT ID,PlayerAccountNumber,Score FROM ActivityPlays  where ProductTypeValue=? and GameID=? AND ItemCount=0 AND Recorded IS NOT NULL AND Score>=? ORDER By Score DESC",
					ProductType.Skills.getValue(), tournamentID, minimumScore);

			boolean ties = false;

			ArrayList<Row> list = new ArrayList<>();
			HashSet<Long> existing = new HashSet<>();

			// Remove duplicates
			for (Row playerRow : playerRows.rows()) {
				// Because rows arrive sorted by Score descending, the first row kept per player is
				// that player's best; scores 90, 80 for one player and 85 for another leave 90 and
				// 85.
				long playerAccountNumber = playerRow.getBIGINT("PlayerAccountNumber");
				if (existing.contains(playerAccountNumber) == false) {
					existing.add(playerAccountNumber);
					list.add(playerRow);
				}
			}

			// With no qualifying plays ties stays false, so the tournament is still ended and
			// rescheduled, with no award.
			if (list.size() > 0) {
				long topScore = list.get(0).getINTEGER("Score");
				// Only the top two distinct players are compared: 90, 90, 85 is a tie, while 90,
				// 85, 85 has a winner.
				if (list.size() > 1)
					ties = list.get(1).getINTEGER("Score") == topScore ? true : false;

				if (ties == false) {
					Row playerRow = list.get(0);

					Long awardPoints = tournamentRow.getNullableBIGINT("AwardPoints");
					Long awardTournamentID = tournamentRow.getNullableBIGINT("AwardTournamentID");

					long playerAccountNumber = playerRow.getBIGINT("PlayerAccountNumber");
					if (playerRow.getINTEGER("Score") == topScore) {
						long activityID = playerRow.getBIGINT("ID");

						// A null or zero AwardPoints skips the cash credit and its transaction
						// record, but the other rows below are still written.
						if (TypeUtils.isNullOrZero(awardPoints) == false) {
							// The balance is re-read after the credit so the transaction row
							// stores the post-award balances.
							accessor.executeUpdate(parent, null,
									"UPDATE Balances SET CashableCashBalance=CashableCashBalance+? WHERE PlayerAccountNumber=?",
									awardPoints, playerAccountNumber);
							// Now get the balances

							Row balanceRow = SqlUtils.executeQueryOne(parent, accessor, null,
									"SELECT * FROM Balances WHERE PlayerAccountNumber=?", playerAccountNumber);

							// ExternalTransactionID links the prize transaction to the winning
							// play's ActivityPlays ID.
							SqlUtils.insertAndGetLongKey(parent, accessor, "PlayerTransactions", //
									new NameObject("CashableCash", awardPoints), //
									new NameObject("NonCashableCash", 0), //
									new NameObject("Points", 0), //
									new NameObject("TransactionTypeValue", PlayerTransactionType.TournamentPrize.getValue()), //
									new NameObject("PlayerAccountNumber", playerAccountNumber), //
									// Balances
									new NameObject("CashableCashBalance", balanceRow.getBIGINT("CashableCashBalance")), //
									new NameObject("NonCashableCashBalance",
											balanceRow.getBIGINT("NonCashableCashBalance")), //
									new NameObject("PointBalance", balanceRow.getBIGINT("PointBalance")), //
									new NameObject("ExternalTransactionID", activityID), //
									new NameObject("ProductTypeValue", ProductType.Skills.getValue()), //
									new NameObject("Created", nowTs));
						}

						// When an award tournament is set, the winner gets an unrecorded ItemCount
						// 0 play with that tournament's GameID.
						if (awardTournamentID != null) {
							SqlUtils.executeQueryOne(parent, accessor, null,
									"SELECT * FROM CouponTournaments WHERE TournamentID=?", awardTournamentID);

							SqlUtils.insertAndGetLongKey(parent, accessor, "ActivityPlays", //
									new NameObject("Created", nowTs), //
									new NameObject("PlayerAccountNumber", playerAccountNumber), //
									new NameObject("ProductTypeValue", ProductType.Skills.getValue()), //
									new NameObject("ItemCount", 0), //
									new NameObject("GameID", awardTournamentID));
						}

						// A recorded ItemCount 0 play with GameID 0 is also written for the
						// winner, carrying the ending user's ID or null.
						SqlUtils.insertAndGetLongKey(parent, accessor, "ActivityPlays", //
								new NameObject("Created", nowTs), //
								new NameObject("PlayerAccountNumber", playerAccountNumber), //
								new NameObject("ProductTypeValue", ProductType.Skills.getValue()), //
								new NameObject("ItemCount", 0), //
								new NameObject("Recorded", nowTs), //
								new NameObject("RecordCashierID", userID), //
								new NameObject("GameID", 0));
					}
				}
			}

			if (ties == false) {
				// ManualEndUserID is null when the timer job ends the tournament.
				accessor.executeUpdate(parent, null,
						"UPDATE CouponTournaments SET [Ended]=?,StatusValue=?,ManualEndUserID=? WHERE TournamentID=?",
						nowTs, EntityStatus.END.getValue(), userID, tournamentID);

				// A tied tournament is left pending and not rescheduled
				rescheduleTournament(parent, accessor, tournamentRow);
			} else {
				accessor.executeUpdate(parent, null,
						"UPDATE CouponTournaments SET [Ended]=?,StatusValue=?,ManualEndUserID=? WHERE TournamentID=?",
						nowTs, EntityStatus.PENDING.getValue(), userID, tournamentID);

			}

			// always record the score

			accessor.executeUpdate(parent, null,
					"UPDATE ActivityPlays SET Recorded=?,RecordCashierID=? WHERE Recorded IS NULL AND ItemCount=0 AND GameID=?",
					nowTs, userID, tournamentID);

			// The only commit; every update and insert above belongs to this transaction.
			transaction.commit();
		}

	}

	// Occurs in a transaction
	public void rescheduleTournament(Trace parent, Accessor accessor, Row tournamentRow) throws Throwable {
		// Only a tournament with Repeat set is copied, as a new ACTIVE row whose Start and End are
		// each moved 86,400,000 ms later. Because this is fixed elapsed time, a start of 18:00
		// shows as 19:00 or 17:00 local time on the day after a daylight-saving change.
		boolean repeat = tournamentRow.getBIT("Repeat");
		if (repeat) {
			String name = tournamentRow.getVARCHAR("Name");
			long entryPrice = tournamentRow.getBIGINT("EntryPrice");
			Long points = tournamentRow.getNullableBIGINT("AwardPoints");
			int minimumScore = tournamentRow.getINTEGER("MinimumScore");
			Timestamp oldStartTs = tournamentRow.getTIMESTAMP("Start");
			Timestamp oldEndTs = tournamentRow.getTIMESTAMP("End");
			// Holds AwardTournamentID, not this tournament's own ID.
			Long tournamentID = tournamentRow.getNullableBIGINT("AwardTournamentID");

			Timestamp startTs = new Timestamp(oldStartTs.getTime() + 86400000L);
			Timestamp endTs = new Timestamp(oldEndTs.getTime() + 86400000L);

			SqlUtils.insert(parent, null, accessor, "CouponTournaments", //
					new NameObject("Name", name), //
					new NameObject("StatusValue", EntityStatus.ACTIVE.getValue()),
					new NameObject("Start", startTs), //
					new NameObject("[End]", endTs), //
					new NameObject("Repeat", repeat), //
					new NameObject("AwardPoints", points), //
					new NameObject("MinimumScore", minimumScore), //
					new NameObject("EntryPrice", entryPrice), //
					new NameObject("AwardTournamentID", tournamentID), //
					new NameObject("TournamentTypeValue", tournamentRow.getNullableSMALLINT("TournamentTypeValue")), //
					new NameObject("Attempts", tournamentRow.getNullableINTEGER("Attempts")), //
					new NameObject("Duration", tournamentRow.getNullableINTEGER("Duration")));
		}
	}

	/**
	 * Minutes added to local midnight to start a gaming day, with 0 passed as the parse fallback;
	 * it is read on every call, so a changed value applies without a restart.
	 */
	public long getStartOfDateOffset(Trace parent) throws Throwable {
		return TypeUtils.parseLong(this.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
	}

	/**
	 * The gate is local midnight today plus the offset. Before the gate it returns the wait; more
	 * than an hour after, it skips today and returns the wait until tomorrow's gate; inside that
	 * hour it writes a snapshot first. With offset 360: at 05:00 it returns 1 h, at 06:20 it
	 * snapshots and returns 23 h 40 min, at 09:00 it returns 21 h.
	 */
	public long createLiabilitySnapshot(Trace parent) throws Throwable {
		long now = System.currentTimeMillis();
		ZoneId zoneId = this.getTimeZone().toZoneId();
		long startOfDayOffset = this.getStartOfDateOffset(parent);
		ZonedDateTime zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), zoneId);
		ZonedDateTime gate = ZonedDateTime.of(zdt.getYear(), zdt.getMonthValue(), zdt.getDayOfMonth(), 0, 0, 0, 0,
				zoneId).plusMinutes(startOfDayOffset);

		long gateInstantMs = gate.toEpochSecond() * 1000;

		if (now < gateInstantMs) {
			return gateInstantMs - now;
		}

		// If it's more than one hour we missed it
		if (now > gateInstantMs + 60 * 60 * 1000) {
			gateInstantMs = gate.plusDays(1).toEpochSecond() * 1000;
			return gateInstantMs - now;
		}

		try {
			LocalDateTime ldt = LocalDateTime.of(zdt.getYear(), zdt.getMonthValue(), zdt.getDayOfMonth(), zdt.getHour(),
					zdt.getMinute(), zdt.getSecond());

			// We apply the offset.
			LocalDate gamingDayLd = ldt.minusMinutes(startOfDayOffset).toLocalDate();
			// Subtracting the offset gives the current gaming day and one more day names the day
			// just closed; with offset 360, a local 06:20 becomes 00:20 on the same date, then the
			// previous date is used.
			gamingDayLd = gamingDayLd.minusDays(1);
			String gamingDay = gamingDayLd.format(GAMING_DAY_FORMATTER);

			// Sums balances across all players into one row, plus the number of balance rows.
			String liabilities = "SELECT SUM(CashableCashBalance) as CashableCash,SUM(NonCashableCashBalance) as NonCashableCash,SUM(PointBalance) AS Points,COUNT(*) as Count from Balances";

			try (Accessor accessor = this.getConnector().openAccessor(parent)) {
				Row row = SqlUtils.executeQueryOne(parent, accessor, null, liabilities);
				long cashableCash = row.getBIGINT("CashableCash");
				long nonCashableCash = row.getBIGINT("NonCashableCash");
				long points = row.getBIGINT("Points");
				int count = row.getINTEGER("Count");

				SqlUtils.insert(parent, accessor, "DialyLiabilities", //
						new NameObject("CashableCash", cashableCash), //
						new NameObject("NonCashableCash", nonCashableCash), //
						new NameObject("Points", points), //
						new NameObject("Count", count), //
						new NameObject("GamingDay", gamingDay), //
						new NameObject("Created", new Timestamp(now)));

			}
		} catch (Throwable t) {
			// A failure is logged and the trace closed, but execution falls through to return
			// tomorrow's delay so the daily chain keeps running.
			this.getLogger().log(t);
			parent.close(t);
		}

		gateInstantMs = gate.plusDays(1).toEpochSecond() * 1000;
		return gateInstantMs - now;
	}

	/**
	 * First makes sure at least as many open prizes (Awarding null) exist as there are
	 * contribution ratios, inserting missing ones at the base amount and querying again until
	 * enough rows come back. Prizes are used in ID order, so row 0 is the oldest open prize.
	 */
	public void contributeToCommunityPrize(Trace parent, Accessor accessor, Timestamp nowTs, long amount)
			throws Throwable {
		CommunityPrizeDefinition community = communityPrizeDefinition;
		RowSet prizeRowSet;
		while (true) {
			prizeRowSet = accessor.executeQuery(parent, null,
					"SELECT TOP(?) * FROM CommunityPrizes WHERE Awarding IS NULL ORDER BY ID",
					community.prizeContributionRatios.length);
			for (int i = prizeRowSet.size(); i < community.prizeContributionRatios.length; i++) {
				SqlUtils.insert(parent, accessor, "CommunityPrizes", //
						new NameObject("BaseAmount", community.baseAmount), //
						new NameObject("ProgressiveAmount", 0), //
						new NameObject("Created", nowTs));
			}
			if (prizeRowSet.size() >= community.prizeContributionRatios.length)
				break;
		}

		long contribution = amount;
		double sum = community.getPrizeContributionSum();
		long remainder = contribution;
		// Shares are taken from the last prize down and truncated; prize 0 gets what is left so
		// the shares add up to amount exactly. With ratios 2, 1, 1, a contribution sum of 4 and
		// amount 10: prize 2 gets 2, prize 1 gets 2, prize 0 gets 6.
		for (int i = community.prizeContributionRatios.length - 1; i >= 0; i--) {
			Row prizeRow = prizeRowSet.getRow(i);
			long id = prizeRow.getBIGINT("ID");
			long progressive = (long) (community.prizeContributionRatios[i] / sum * contribution);

			if (i > 0)
				remainder -= progressive;
			else
				progressive = remainder;

			if (i == 0) {
				long totalPrize = prizeRow.getBIGINT("BaseAmount") + prizeRow.getBIGINT("ProgressiveAmount")
						+ progressive;
				// This runs on every contribution, so while prize 0 stays open at or above the
				// threshold its Schedule is recomputed and overwritten each time.
				if (totalPrize >= community.awardThreshold) {
					// Determine when the prize will be awarded: at a random
					// day and minute within the configured ranges, otherwise
					// immediately.

					long start = 0;

					if (community.prizeDayRange > 0) {
						OffsetDateTime odt = OffsetDateTime.now(this.getTimeZone().toZoneId());
						long days = random.nextLong(community.prizeDayRange);
						odt = odt.plusDays(days);
						// The award minute is drawn from the configured start and end minutes and
						// added to the chosen day's midnight; a draw of 600 lands at 10:00 in
						// odt's offset.
						long dayStartMin = random.nextLong(community.prizeRangeEndMin - community.prizeRangeStartMin)
								+ community.prizeRangeStartMin;
						// Subtracting hours, minutes and seconds from the epoch seconds gives
						// midnight of that day in odt's offset; toEpochSecond already drops the
						// nanoseconds.
						start = (odt.toEpochSecond() - odt.getHour() * 3600 - odt.getMinute() * 60 - odt.getSecond())
								* 1000 + dayStartMin * 60 * 1000;
					} else {
						start = System.currentTimeMillis();
					}

					// The millisecond time is stored as 8 big-endian bytes before encryption.
					byte[] bytes = new byte[8];
					TypeUtils.bigEndianLongToBytes(start, bytes, 0);

					byte[] encrypted = SecurityUtils.encrypt("PLACEHOLDER_SECRET", "PLACEHOLDER_SECRET", bytes);

					accessor.executeUpdate(parent, null, "UPDATE CommunityPrizes SET Schedule=? WHERE ID=?", encrypted,
							id);
				}
			}

			// Applied to every prize, including prize 0 after its threshold check.
			accessor.executeUpdate(parent, null,
					"UPDATE CommunityPrizes SET ProgressiveAmount=ProgressiveAmount+? WHERE ID=?", progressive, id);
		}
	}

	/**
	 * Masks all but the last three characters, so "12345678" becomes "*****678"; a PIN of exactly
	 * three characters is returned unmasked, and a shorter one makes substring throw.
	 */
	public static String buildPartialPIN(String PIN) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < PIN.length() - 3; i++)
			sb.append('*');
		sb.append(PIN.substring(PIN.length() - 3, PIN.length()));
		return sb.toString();
	}

	/**
	 * Truncates to midnight of the same date while keeping the offset; 13:45:10.5 becomes 00:00.
	 */
	public static OffsetDateTime minusTime(OffsetDateTime odt) {
		return odt.minusHours(odt.getHour()).minusMinutes(odt.getMinute()).minusSeconds(odt.getSecond())
				.minusNanos(odt.getNano());
	}

	/**
	 * One player's totals for one gaming day; nothing in this file assigns deposits, so it is
	 * written as 0.
	 */
	static class PlayerActivity {
		long playerAccountNumber;
		long wagered;
		long won;
		long deposits;
		long withdrawals;
	}

	/**
	 * Get-or-create, so the game and withdrawal loops merge into one entry per account.
	 */
	PlayerActivity lookup(long playerAccountNumber, HashMap<Long, PlayerActivity> map) {
		PlayerActivity playerActivity = map.get(playerAccountNumber);
		if (playerActivity == null) {
			playerActivity = new PlayerActivity();
			map.put(playerAccountNumber, playerActivity);
			playerActivity.playerAccountNumber = playerAccountNumber;
		}

		return playerActivity;
	}

	/**
	 * The window runs from odt plus the start-of-day offset for exactly one day; with odt at 05:00
	 * UTC and offset 360 it covers 11:00 UTC to 11:00 UTC the next day. Game totals come from
	 * warehouse GamePlays joined to Sessions, withdrawals from transactions of type value 1.
	 */
	public void aggregatePlayerActivities(Trace parent, Accessor accessor, OffsetDateTime odt) throws Throwable {
		String gameSql = "SELECT PlayerAccountNumber,SUM(CashableCashWagered) as Wagered,SUM(CashableCashWon) as Won FROM warehouse.dbo.GamePlays WITH (NOLOCK) "
				+ "JOIN Sessions WITH (NOLOCK) ON Sessions.SessionID=warehouse.dbo.GamePlays.SessionID "
				+ "WHERE Created>=? AND Created<? AND _move_ IS NULL group by PlayerAccountNumber";

		String withdrawalSql = "SELECT PlayerAccountNumber,SUM(CashableCash) as Withdrawals FROM PlayerTransactions WITH (NOLOCK) "
				+ "WHERE PlayerTransactions.TransactionTypeValue=1 AND Created>=? AND Created<? group by PlayerAccountNumber";

		long startOfDayOffset = getStartOfDateOffset(parent);

		// Built from epoch seconds, so any sub-second part of odt is dropped.
		Timestamp startTs = new Timestamp(odt.plusMinutes(startOfDayOffset).toEpochSecond() * 1000);
		Timestamp endTs = new Timestamp(odt.plusMinutes(startOfDayOffset).plusDays(1).toEpochSecond() * 1000);
		RowSet gameRowSet = SqlUtils.executeQuery(parent, accessor, null, gameSql, startTs, endTs);
		RowSet withdrawalRowSet = SqlUtils.executeQuery(parent, accessor, null, withdrawalSql, startTs, endTs);

		HashMap<Long, PlayerActivity> map = new HashMap<>();

		for (Row row : gameRowSet.rows()) {
			long playerAccountNumber = row.getBIGINT("PlayerAccountNumber");
			PlayerActivity playerActivity = lookup(playerAccountNumber, map);
			playerActivity.wagered = row.getBIGINT("Wagered");
			playerActivity.won = row.getBIGINT("Won");
		}

		for (Row row : withdrawalRowSet.rows()) {
			long playerAccountNumber = row.getBIGINT("PlayerAccountNumber");
			PlayerActivity playerActivity = lookup(playerAccountNumber, map);
			playerActivity.withdrawals = row.getBIGINT("Withdrawals");
		}

		// GamingDay is midnight, in odt's own offset, of the date odt falls on in the service's
		// zone. It is the key used for the delete below.
		OffsetDateTime gamingDayODT = odt.atZoneSameInstant(getTimeZone().toZoneId()).toLocalDate().atStartOfDay()
				.atOffset(odt.getOffset());
		Timestamp gamingDayTs = new Timestamp(gamingDayODT.toEpochSecond() * 1000);
		ArrayList<Object[]> list = new ArrayList<>();
		for (PlayerActivity playerActivity : map.values()) {
			// Players whose four totals are all zero get no row.
			if (playerActivity.wagered == 0 && playerActivity.won == 0 && playerActivity.deposits == 0
					&& playerActivity.withdrawals == 0)
				continue;

			Object[] objects = new Object[] { gamingDayTs, playerActivity.playerAccountNumber, playerActivity.wagered,
					playerActivity.won, playerActivity.deposits, playerActivity.withdrawals };
			list.add(objects);
		}

		Object[][] array = list.toArray(new Object[list.size()][]);

		// Deleting the day's rows before the batch insert makes a rerun for the same gaming day
		// replace its earlier rows.
		int deleted = accessor.executeUpdate(parent, null,
				"DELETE FROM aggregates.dbo.playerActivities WHERE GamingDay=?", gamingDayTs);
		accessor.executeBatchUpdate(parent, null, array,
				"INSERT INTO aggregates.dbo.playerActivities (GamingDay,PlayerAccountNumber,Wagered,Won,Deposits,Withdrawals) VALUEs (?,?,?,?,?,?)");
		System.out.println("Deleted:" + deleted + " " + odt.toString() + ", size=" + array.length);
	}

	/**
	 * Delegates to the user page controller created in onStart.
	 */
	public UserPageController.CashDrawerStatus getCashDrawerStatus(Trace parent, Accessor accessor,
			long cashDrawerSessionID) throws Throwable {
		return userPageController.getCashDrawerStatus(parent, accessor, cashDrawerSessionID);
	}

	/**
	 * Builds each candidate on the last day of month 3 + quarter * 3 (starting at day 28 and
	 * stepping forward while the month stays the same), then steps back to a Saturday. The first
	 * candidate whose following day is still after now is returned, so a Saturday counts until it
	 * ends. Month 5 gives (5 - 1) / 4 = 1, so the first candidate is in month 6. After three
	 * candidates it throws.
	 */
	public ZonedDateTime getLastSaturdayOfQuarter() throws Exception {
		ZoneId zoneId = getTimeZone().toZoneId();
		ZonedDateTime nowZdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()), zoneId);

		int year = nowZdt.getYear();
		int quarter = (nowZdt.getMonthValue() - 1) / 4;

		for (int i = 0; i < 3; i++) {
			ZonedDateTime lastSaturdayOfTheQuarter = ZonedDateTime.of(year, 3 + quarter * 3, 28, 0, 0, 0, 0, zoneId);
			while (true) {
				ZonedDateTime test = lastSaturdayOfTheQuarter.plusDays(1);
				if (test.getMonthValue() != lastSaturdayOfTheQuarter.getMonthValue())
					break;
				lastSaturdayOfTheQuarter = test;
			}

			while (lastSaturdayOfTheQuarter.getDayOfWeek() != DayOfWeek.SATURDAY) {
				lastSaturdayOfTheQuarter = lastSaturdayOfTheQuarter.minusDays(1);
			}

			if (lastSaturdayOfTheQuarter.plusDays(1).isAfter(nowZdt) == true)
				return lastSaturdayOfTheQuarter;

			quarter++;
			// Moving past the fourth quarter wraps to the first quarter of the next year.
			if (quarter >= 4) {
				quarter = 0;
				year++;
			}
		}
		// Should never get here
		throw new Exception();
	}

	public int getMinimumAge() {
		return this.minimumAge;
	}

}
