/*
 * Hands out pre-made base and bonus tickets for one game, identified by its line count, name and
 * denomination, and records each play in the database. Each ticket kind is served from a primary
 * pile, with a secondary pile held in reserve. start loads the active piles from the database or
 * downloads new subsets, and play consumes tickets under the object monitor. When a secondary runs
 * out, the scheduler is asked to call downloadSecondaries, which fetches a replacement outside
 * that monitor. The monitor guards the four pile fields and the running totals, downloadLock keeps
 * downloads from overlapping, and start must run before play.
 */
package com.beldara.slot.tickets.dep;

import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.messaging.tickets.Ticket;
import com.beldara.messaging.tickets.TicketPlay;
import com.beldara.messaging.tickman.BaseTicket;
import com.beldara.messaging.tickman.BonusTicket;
import com.beldara.messaging.tickman.SubsetInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;

import org.ralledor.core.NameObject;
import org.ralledor.http.client.JSONClient;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.logging.Level;
import org.ralledor.logging.Logger;
import org.ralledor.metrics.RateMeter;
import org.ralledor.metrics.TraceHistoryMeter;
import org.ralledor.security.Vault;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;

public class TicketGamePlayGenerator {
	private final long lines;
	private final String name;
	private final long denomination;
	private final Connector connector;
	private final Logger logger;
	private final PileDownloadScheduler scheduler;
	private final JSONClient client;
	private final String subsetDirectory;
	private final Vault vault;

	/**
	 * The four pile fields are read and replaced only while holding this object's monitor; a null
	 * secondary means a replacement download is pending or failed.
	 */
	private BasePile primaryBasePile;
	private BasePile secondaryBasePile;
	private BonusPile primaryBonusPile;
	private BonusPile secondaryBonusPile;
	private RateMeter baseRateMeter;

	private RateMeter bonusRateMeter;

	/**
	 * Running sums since construction, in the units of lines times denomination and of ticket
	 * amounts; they are not persisted and feed only the payout percentage in getStats.
	 */
	private long totalSales;
	private long totalWon;
	private final TraceHistoryMeter traceHistoryMeter;

	public TicketGamePlayGenerator(TraceHistoryMeter traceHistoryMeter, PileDownloadScheduler scheduler,
			Connector connector, Logger logger, long lines, String name, long denomination, JSONClient client,
			String subsetDirectory, Vault vault) {
		this.lines = lines;
		this.scheduler = scheduler;
		this.connector = connector;
		this.logger = logger;
		this.name = name;
		this.denomination = denomination;
		this.client = client;
		this.subsetDirectory = subsetDirectory;
		this.vault = vault;
		this.baseRateMeter = new RateMeter();
		this.bonusRateMeter = new RateMeter();
		this.traceHistoryMeter = traceHistoryMeter;
	}

	public long getLines() {
		return lines;
	}

	public String getName() {
		return name;
	}

	/**
	 * Creates only the last level of subsetDirectory when it is missing, and fails if the path
	 * exists as a file. Base piles are set up before bonus piles, both under the monitor, so play
	 * and getStats see either no piles or the loaded ones.
	 */
	public void start(Trace parent) throws Throwable {
		File directory = new File(subsetDirectory);
		if (directory.exists() == false) {
			directory.mkdir();
		} else if (directory.isDirectory() == false) {
			throw new Exception("Not a directory: " + subsetDirectory);
		}

		synchronized (this) {
			initializeBasePiles(parent);
			initializeBonusPiles(parent);
		}
	}

	/**
	 * Takes up to two active rows ordered by ID, so the lower ID becomes primary; three or more
	 * active rows abort start. Any missing pile is downloaded and registered. A failure on the
	 * primary propagates, while a failure on the secondary is only recorded on a child trace and
	 * leaves secondaryBasePile null for a later download. Example: one active row with ID 7 gives
	 * primary 7 and a freshly downloaded secondary.
	 */
	private void initializeBasePiles(Trace parent) throws Throwable {
		RowSet rowSet = connector.executeQuery(parent, null,
				"SELECT ID FROM BasePiles WHERE Lines=? AND Name=? AND Denomination=? AND StatusValue=? ORDER BY ID",
				lines, name, denomination, EntityStatus.ACTIVE.getValue());
		if (rowSet.size() > 2) {
			throw new Exception("Inconsistency. Active BasePiles=" + rowSet.size());
		}
		if (rowSet.size() > 0) {
			Row row = rowSet.rows()[0];
			primaryBasePile = new BasePile(parent, connector, row.getBIGINT("ID"), subsetDirectory, vault);
		}
		if (rowSet.size() > 1) {
			Row row = rowSet.rows()[1];
			secondaryBasePile = new BasePile(parent, connector, row.getBIGINT("ID"), subsetDirectory, vault);
		}

		if (primaryBasePile == null)
			primaryBasePile = new BasePile(parent, connector, downLoadBaseSubset(parent), subsetDirectory, vault);

		if (secondaryBasePile == null) {
			try (Trace trace = new Trace(parent, "TicketGamePlayGenerator.initializeBasePiles")) {
				try {
					secondaryBasePile = new BasePile(trace, connector, downLoadBaseSubset(parent), subsetDirectory,
							vault);
				} catch (Throwable t) {
					trace.close(t);
				}
				traceHistoryMeter.update(trace);
			}
		}
	}

	/**
	 * Same steps as initializeBasePiles, applied to the BonusPiles table and the bonus pile
	 * fields.
	 */
	private void initializeBonusPiles(Trace parent) throws Throwable {
		RowSet rowSet = connector.executeQuery(parent, null,
				"SELECT ID FROM BonusPiles WHERE Lines=? AND Name=? AND Denomination=? AND StatusValue=? ORDER BY ID",
				lines, name, denomination, EntityStatus.ACTIVE.getValue());
		if (rowSet.size() > 2) {
			throw new Exception("Inconsistency. Active BonusPiles=" + rowSet.size());
		}
		if (rowSet.size() > 0) {
			Row row = rowSet.rows()[0];
			primaryBonusPile = new BonusPile(parent, connector, row.getBIGINT("ID"), subsetDirectory, vault);
		}
		if (rowSet.size() > 1) {
			Row row = rowSet.rows()[1];
			secondaryBonusPile = new BonusPile(parent, connector, row.getBIGINT("ID"), subsetDirectory, vault);
		}

		if (primaryBonusPile == null)
			primaryBonusPile = new BonusPile(parent, connector, downLoadBonusSubset(parent), subsetDirectory, vault);

		if (secondaryBonusPile == null) {
			try (Trace trace = new Trace(parent, "TicketGamePlayGenerator.initializeBonusPiles")) {
				try {
					secondaryBonusPile = new BonusPile(trace, connector, downLoadBonusSubset(parent), subsetDirectory,
							vault);
				} catch (Throwable t) {
					trace.close(t);
				}
				traceHistoryMeter.update(trace);
			}
		}
	}

	/**
	 * Serializes downloadSecondaries so two scheduled runs cannot fetch a secondary for the same
	 * slot at the same time.
	 */
	private final Object downloadLock = new Object();

	/**
	 * Asks the manufacturing service for the next base subset's metadata and streams that file
	 * into subsetDirectory under the returned file name. Only after a 200 status does it insert an
	 * active BasePiles row carrying the file name, salt and digest. Returns the generated row key,
	 * which the BasePile constructor takes as its ID.
	 */
	private long downLoadBaseSubset(Trace parent) throws Exception, Throwable {
		SubsetInfo subsetInfo = client
				.getJSON(parent, null,
						new PathAndQuery("/manufacturing/nextBaseSubset").addQuery("name", name)
								.addQuery("lines", lines).addQuery("denomination", denomination).toString(),
						SubsetInfo.class)
				.get();

		String filePath = subsetDirectory + File.separatorChar + subsetInfo.fileName;
		try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
			int statusCode = client.get(parent, null, outputStream,
					new PathAndQuery("/manufacturing/subset").addQuery("fileName", subsetInfo.fileName).toString());
			if (statusCode != 200)
				throw new Exception("Unable to download subset: " + subsetInfo.fileName);
		}

		Timestamp nowTs = new Timestamp(System.currentTimeMillis());
		return SqlUtils.insertAndGetLongKey(parent, null, connector, "BasePiles",
				new NameObject("Lines", lines), new NameObject("Name", name),
				new NameObject("Denomination", denomination),
				new NameObject("StatusValue", EntityStatus.ACTIVE.getValue()),
				new NameObject("FileName", subsetInfo.fileName), new NameObject("Salt", subsetInfo.salt),
				new NameObject("Digest", subsetInfo.digest), new NameObject("Created", nowTs));
	}

	/**
	 * Same flow as downLoadBaseSubset, using the bonus subset endpoint and the BonusPiles table.
	 */
	private long downLoadBonusSubset(Trace parent) throws Exception, Throwable {
		SubsetInfo subsetInfo = client
				.getJSON(parent, null,
						new PathAndQuery("/manufacturing/nextBonusSubset").addQuery("lines", lines)
								.addQuery("name", name).addQuery("denomination", denomination).toString(),
						SubsetInfo.class)
				.get();

		String filePath = subsetDirectory + File.separatorChar + subsetInfo.fileName;
		try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
			int statusCode = client.get(parent, null, outputStream,
					new PathAndQuery("/manufacturing/subset").addQuery("fileName", subsetInfo.fileName).toString());
			if (statusCode != 200)
				throw new Exception("Unable to download subset: " + subsetInfo.fileName);
		}

		Timestamp nowTs = new Timestamp(System.currentTimeMillis());
		return SqlUtils.insertAndGetLongKey(parent, null, connector, "BonusPiles",
				new NameObject("Lines", lines), new NameObject("Name", name),
				new NameObject("Denomination", denomination),
				new NameObject("StatusValue", EntityStatus.ACTIVE.getValue()),
				new NameObject("FileName", subsetInfo.fileName), new NameObject("Salt", subsetInfo.salt),
				new NameObject("Digest", subsetInfo.digest), new NameObject("Created", nowTs));
	}

	public long getDenomination() {
		return denomination;
	}

	/**
	 * When the primary returns null, the secondary is promoted and tried once. "Out of tickets"
	 * means there was no secondary yet, or the promoted pile was also empty. Must be called under
	 * the monitor.
	 */
	private BaseTicket consumeBaseTicket(Trace parent, Accessor accessor) throws Throwable {
		try {
			BaseTicket ticket = primaryBasePile.consumeTicket(parent, accessor);
			if (ticket != null)
				return ticket;
			if (secondaryBasePile == null)
				throw new Exception("Out of tickets");
			primaryBasePile = secondaryBasePile;
			secondaryBasePile = null;
			ticket = primaryBasePile.consumeTicket(parent, accessor);
			if (ticket == null)
				throw new Exception("Out of tickets");
			return ticket;
		} finally {
			if (secondaryBasePile == null)
				scheduleDownload();
		}
	}

	/**
	 * Mirrors consumeBaseTicket for bonus piles. On an empty primary the secondary is promoted and
	 * tried once, and "Out of tickets" is thrown when neither yields a ticket. The finally block
	 * schedules a download whenever no secondary is left. Must be called under the monitor.
	 */
	private BonusTicket consumeBonusTicket(Trace parent, Accessor accessor) throws Throwable {
		try {
			BonusTicket ticket = primaryBonusPile.consumeTicket(parent, accessor);
			if (ticket != null)
				return ticket;
			if (secondaryBonusPile == null)
				throw new Exception("Out of tickets");
			primaryBonusPile = secondaryBonusPile;
			secondaryBonusPile = null;
			ticket = primaryBonusPile.consumeTicket(parent, accessor);
			if (ticket == null)
				throw new Exception("Out of tickets");
			return ticket;
		} finally {
			if (secondaryBonusPile == null)
				scheduleDownload();
		}
	}

	/**
	 * Consumes count tickets one at a time; an exception partway propagates out of the loop and no
	 * array is returned.
	 */
	private BonusTicket[] consumeBonusTickets(Trace parent, Accessor accessor, int count) throws Throwable {
		BonusTicket[] tickets = new BonusTicket[count];
		for (int i = 0; i < count; i++)
			tickets[i] = consumeBonusTicket(parent, accessor);

		return tickets;
	}

	private void scheduleDownload() {
		scheduler.schedule(this);
	}

	/**
	 * Checks which secondaries are missing under the monitor, then downloads outside it so play is
	 * not blocked by network and file work. It then takes the monitor again to install the new
	 * piles. If a secondary appeared between the two checks, it logs a critical message and throws
	 * instead of replacing it.
	 */
	public void downloadSecondaries(Trace parent) throws Throwable {
		synchronized (downloadLock) {
			boolean downloadBase = false;
			boolean downloadBonus = false;

			synchronized (this) {
				downloadBase = secondaryBasePile == null;
				downloadBonus = secondaryBonusPile == null;

			}

			BasePile basePile = null;
			if (downloadBase)
				basePile = new BasePile(parent, connector, downLoadBaseSubset(parent), subsetDirectory, vault);

			BonusPile bonusPile = null;
			if (downloadBonus)
				bonusPile = new BonusPile(parent, connector, downLoadBonusSubset(parent), subsetDirectory, vault);

			synchronized (this) {
				if (basePile != null && secondaryBasePile != null) {
					logger.log(Level.CRITICAL, "BasePile inconsistency");
					throw new Exception("BasePile inconsistency");
				}
				if (bonusPile != null && secondaryBonusPile != null) {
					logger.log(Level.CRITICAL, "BonusPile inconsistency");
					throw new Exception("BonusPile inconsistency");
				}
				if (basePile != null)
					secondaryBasePile = basePile;
				if (bonusPile != null)
					secondaryBonusPile = bonusPile;
			}
		}
	}

	/**
	 * Copies pile sizes and totals under the monitor so they describe one moment; a null size
	 * means that pile does not exist, and its used count stays 0. Example: totalWon 95 and
	 * totalSales 100 give a payout of 95.0, and zero sales give 0.
	 */
	public TicketGamePlayGeneratorStats getStats() {
		Integer primarySize = null;
		int primaryUsed = 0;
		Integer secondarySize = null;
		Integer primaryBonusSize = null;
		int primaryBonusUsed = 0;
		Integer secondaryBonusSize = null;
		double payoutPercentage = 0;

		synchronized (this) {
			if (primaryBasePile != null) {
				primarySize = primaryBasePile.size();
				primaryUsed = primaryBasePile.used();
			}
			if (secondaryBasePile != null)
				secondarySize = secondaryBasePile.size();
			if (primaryBonusPile != null) {
				primaryBonusSize = primaryBonusPile.size();
				primaryBonusUsed = primaryBonusPile.used();
			}
			if (secondaryBonusPile != null)
				secondaryBonusSize = secondaryBonusPile.size();
			if (totalSales > 0)
				payoutPercentage = 100d * totalWon / totalSales;
		}

		return new TicketGamePlayGeneratorStats(primarySize, primaryUsed, secondarySize, baseRateMeter.sample(),
				primaryBonusSize, primaryBonusUsed, secondaryBonusSize, bonusRateMeter.sample(), payoutPercentage);
	}

	/**
	 * Runs the whole play under the monitor and inside one transaction. It consumes a base ticket,
	 * then as many bonus tickets as that ticket names. It writes a GamePlays row with its
	 * GameBaseTickets and GameBonusTickets rows, then commits. An exception anywhere skips the
	 * commit, and the base rate meter counts only committed plays.
	 */
	public TicketPlay play(Trace parent, String uniqueID) throws Throwable {

		Timestamp nowTs = new Timestamp(System.currentTimeMillis());
		Ticket gameBaseTicket;
		Ticket[] gameBonusTickets = null;

		synchronized (this) {
			try (Accessor accessor = connector.openAccessor(parent);
					Transaction transaction = accessor.beginTransaction("play")) {
				BaseTicket baseTicket = consumeBaseTicket(parent, accessor);
				gameBaseTicket = new Ticket(baseTicket.ticketId, baseTicket.amount);
				// Each play counts as a sale of lines times denomination; for example, 20 lines at
				// denomination 5 adds 100.
				totalSales += lines * denomination;
				totalWon += baseTicket.amount;
				if (baseTicket.bonusTickets > 0) {
					BonusTicket[] bonusTickets = consumeBonusTickets(parent, accessor, baseTicket.bonusTickets);
					gameBonusTickets = new Ticket[baseTicket.bonusTickets];
					bonusRateMeter.add(bonusTickets.length);
					for (int i = 0; i < baseTicket.bonusTickets; i++) {
						BonusTicket bonusTicket = bonusTickets[i];
						totalWon += bonusTicket.amount;
						gameBonusTickets[i] = new Ticket(bonusTicket.ticketId, bonusTicket.amount);
					}
				}

				long gamePlayID = SqlUtils.insertAndGetLongKey(parent, accessor, "GamePlays",
						new NameObject("UniqueID", uniqueID), new NameObject("Created", nowTs),
						new NameObject("StatusValue", EntityStatus.ACTIVE.getValue()));

				SqlUtils.insert(parent, accessor, "GameBaseTickets", new NameObject("GamePlayID", gamePlayID),
						new NameObject("TicketID", gameBaseTicket.TicketId), new NameObject("Award", gameBaseTicket.Award));

				if (gameBonusTickets != null) {
					// One row of GamePlayID, TicketID and Award per bonus ticket, in the column
					// order passed to insertBatch.
					Object[][] parameters = new Object[gameBonusTickets.length][3];
					for (int i = 0; i < gameBonusTickets.length; i++) {
						Ticket bonusTicket = gameBonusTickets[i];
						parameters[i][0] = gamePlayID;
						parameters[i][1] = bonusTicket.TicketId;
						parameters[i][2] = bonusTicket.Award;
					}
					SqlUtils.insertBatch(parent, null, accessor, "GameBonusTickets", parameters, "GamePlayID",
							"TicketID", "Award");
				}

				transaction.commit();
				baseRateMeter.increment();
				TicketPlay play = new TicketPlay(gameBaseTicket, gameBonusTickets);

				return play;
			}
		}
	}

}
