package com.beldara.copos;

import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.reporting.ColumnAggregator;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.ui.FormattingUtils;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.attributes.Color;
import org.ralledor.html.attributes.Size;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.attributes.unit;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.ClassBuilder;
import org.ralledor.html.bootstrap4.DataTables.DataTableBootstrap4;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.ext.DateRange;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.form_get;
import org.ralledor.html.tags.h4;
import org.ralledor.html.tags.td;
import org.ralledor.html.tags.th;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.JSONPatchContentReader;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.Filters;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.http.server.annotations.QueryParam;
import org.ralledor.http.server.annotations.StateParam;
import org.ralledor.services.AllowGroups;
import org.ralledor.services.SessionFilter;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.CallResult;
import org.ralledor.sqldb.Param;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.TypeUtils;

@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({})
@Path("/report/#")
public class ReportController
{
	private final Service service;
	private final String database;

	// A size of 0 makes the card full width. Any other value sets its width in em. A null title
	// leaves out the header.
	CardDocument createCardDocument(String title, int size)
	{
		CardDocument CHECK_ACCOUNT_WARNING;

		{
			CHECK_ACCOUNT_WARNING = new CardDocument();
			CHECK_ACCOUNT_WARNING.rounded(0);
			CHECK_ACCOUNT_WARNING.mx_auto();
			if (size == 0)
				CHECK_ACCOUNT_WARNING.w(100);
			else
				CHECK_ACCOUNT_WARNING.style(new Style().width(new Size(size, unit.em)));

			if (title != null)
			{
				CHECK_ACCOUNT_WARNING.header().addInner(new h4().id("title").addInner(title)
						.addClass(new ClassBuilder().text(TextAlign.center).m(0).p(0).toString()));
			}
		}

		return CHECK_ACCOUNT_WARNING;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element gameTerminals(Trace parent, @StateParam UserSession session) throws Throwable
	{
		UserPage page = new UserPage(service, session, "GAME TERMINALS");

		// Latest session per terminal and the latest game play of that session
		String sql = "SELECT GT.Vendor,GT.GameTerminal,SS.Host,SS.Location,SS.NotificationEndPoint,SS.PIN,SS.Closed,GP.Created,GP.CashableCashBalance+GP.NonCashableCashBalance as 'Balance' "
				+ "FROM GameTerminals AS GT "
				+ "OUTER APPLY (SELECT TOP 1 * FROM Sessions WITH (NOLOCK) WHERE GT.Vendor=Sessions.Vendor AND GT.GameTerminal=Sessions.GameTerminal ORDER BY Opened DESC) AS SS "
				+ "OUTER APPLY (SELECT TOP 1 * FROM GamePlays WITH (NOLOCK) WHERE GamePlays.SessionID=SS.SessionID ORDER BY GamePlayID DESC) AS GP";

		RowSet rowSet = SqlUtils.executeQuery(parent, service.getConnector(), null, sql);

		DataTableOptions options = new DataTableOptions();
		options.lengthMenu(25, 50, 100);

		DataTableBootstrap4 table = new DataTableBootstrap4(options);

		Style alignRight = new Style().text_align(text_align.right);

		// The header has nine columns. Every branch below must add exactly nine cells to each row,
		// or the table columns shift.
		table.setHeaderWithBlankColumnsNotOrderable("Vendor", "Game Terminal", "Host", "Location", "Notification End Point", "PIN", "Session Closed", "Last Play", new th().style(alignRight).addInner("Balance"));

		for (Row row : rowSet.rows())
		{
			TableRow tr = new TableRow();
			tr.add(row.getVARCHAR("Vendor"));
			tr.add(row.getVARCHAR("GameTerminal"));
			tr.add(row.getVARCHAR("Host"));
			tr.add(row.getVARCHAR("Location"));
			tr.add(row.getVARCHAR("NotificationEndPoint"));

			String PIN = row.getVARCHAR("PIN");
			// A null PIN means the latest session, if any, supplied no values. The four
			// session-dependent cells are then left blank.
			if (PIN != null)
			{
				tr.add(PIN);

				Timestamp closed = row.getTIMESTAMP("Closed");
				if (closed != null)
				{
					tr.add(FormattingUtils.formatAsLongLocalDateTime(closed.getTime(), service.getTimeZone()));
					// Rows whose latest session is closed get a white background.
					tr.style(new Style().background_color(Color.rgb(255, 255, 255)));
				}
				else
					tr.add("");

				// Created comes from the latest play of the latest session. With no plays yet,
				// both Last Play and Balance stay empty.
				Timestamp created = row.getTIMESTAMP("Created");
				if (created != null)
				{
					tr.add(FormattingUtils.formatAsLongLocalDateTime(created.getTime(), service.getTimeZone()));
					tr.add(new td().style(alignRight).addInner(FormattingUtils.formatThousands(row.getBIGINT("Balance"))));
				}
				else
				{
					tr.add("");
					tr.add("");
				}
			}
			else
			{
				tr.add("");
				tr.add("");
				tr.add("");
				tr.add("");
			}

			table.addRow(tr);
		}
		CardDocument card = page.container().returnAddInner(createCardDocument("Game Terminals", 0));
		card.body().addInner(table);

		return page;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element vendorSales(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		String name = "Vendor Sales Report";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());

		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		RowSet wareHouseRowSet;
		RowSet depotRowSet;

		// Both procedures get the same start and end and run on one accessor. Both result sets are
		// read before it closes.
		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			CallResult<Void> result = accessor.executeCall(parent, null, Void.class, "sp_VendorSales_warehouse", Param.In(startTs), Param.In(endTs));
			wareHouseRowSet = result.getRowSet(0);

			CallResult<Void> result2 = accessor.executeCall(parent, null, Void.class, "sp_VendorSales_depot", Param.In(startTs), Param.In(endTs));
			depotRowSet = result2.getRowSet(0);
		}

		// 1. Put warehouse results into a map, keyed by lowercase Vendor name
		TreeMap<String, Row> map = new TreeMap<>();
		for (Row row : wareHouseRowSet.rows())
		{
			String vendor = row.getVARCHAR("Vendor").toLowerCase();
			map.put(vendor, row);
		}

		// 2. Add depot results
		for (Row row : depotRowSet.rows())
		{
			String vendor = row.getVARCHAR("Vendor").toLowerCase();

			if (!map.containsKey(vendor))
				map.put(vendor, row);
			else
			{
				// Overlapping Depot & Warehouse vendor, combine stats

				System.out.println("Overlapping");

				Row existing = map.get(vendor);

				Object[] objects = existing.getObjects();

				// For a vendor found in both sets, the warehouse row stays in the map and keeps
				// its own spelling of the name. Only the stat positions are overwritten.
				int existingGames = existing.getINTEGER("Games");
				int games = row.getINTEGER("Games");
				int totalGames = existingGames + games;

				// Indexes 1 to 5 assume the column order Vendor, Games, Wagered, Won, Hold, Payout
				// %. The FormatOption and ColumnAggregator arrays below assume the same order.
				objects[1] = totalGames;
				objects[2] = existing.getBIGINT("Wagered") + row.getBIGINT("Wagered");
				objects[3] = existing.getBIGINT("Won") + row.getBIGINT("Won");
				objects[4] = existing.getBIGINT("Hold") + row.getBIGINT("Hold");

				// Compute weighted average percentage
				objects[5] = (existing.getDECIMAL("Payout %").doubleValue() * existingGames + row.getDECIMAL("Payout %").doubleValue() * games) / totalGames;
			}
		}

		// 3. Convert map back to RowSet
		Row[] rows = map.values().toArray(new Row[map.size()]);
		// Column names come only from the warehouse set, so depot rows must have the same number
		// and order of columns.
		RowSet rowSet = new RowSet(wareHouseRowSet.getColumnNames(), rows);

		// Write report
		ReportWriter writer = session.newReportWriter(false, name, range);

		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.PERCENTAGE, }, new ColumnAggregator[] { null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element gameTerminalSales(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Game Terminal Sales Report";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT Vendor,GameTerminal as 'Game Terminal', Location, "
				+ "COUNT(*) as 'Games Played',"
				+ "SUM(CashableCashWagered) as Wagered,"
				+ "SUM(CashableCashWon) as Won,"
				+ "SUM(CashableCashWagered)-SUM(CashableCashWon) as Hold,"
				+ "SUM(CashableCashWon)*100.0/(SUM(CashableCashWagered)+0.0001) as 'Payout %' "
				+ "FROM " + database + ".dbo.GamePlays WITH (NOLOCK) "
				+ "LEFT JOIN Sessions WITH (NOLOCK) ON Sessions.SessionID=GamePlays.SessionID "
				+ "WHERE Created>=? AND Created<? "
				+ "GROUP BY Vendor,Location,GameTerminal "
				+ "ORDER BY Vendor";

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);

		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.TEXT, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.PERCENTAGE, }, new ColumnAggregator[] { null, ColumnAggregator.COUNT, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element withdrawals(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Withdrawals Report";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		// Type is 'Skill' when a skill game play is linked and 'Bingo' otherwise. PIN, sequence
		// number and game/desk use whichever of the two joins matched.
		String sql = "SELECT ISNULL(SkillGamePlays.PIN,BingoGameCashouts.PIN) AS PIN,PlayerTransactions.Created as Date,CASE WHEN SkillGamePlays.PIN IS Not NULL THEN 'Skill' ELSE 'Bingo' END as 'Type',ISNULL(SkillGamePlays.SequenceNumber,BingoGameCashouts.SequenceNumber) as 'Sequence Number',ISNULL(GameName,BingoGameCashouts.DeskNumber) as 'Game Type / Desk Number',CashableCash as 'Points',CashableCash as 'Amount',Users.[User] as 'Cashier'"
				+ "FROM PlayerTransactions "
				+ "LEFT JOIN Users WITH (NOLOCK) ON Users.ID=PlayerTransactions.CashierID "
				+ "left JOIN BingoGameCashouts On BingoGameCashouts.PlayerTransactionID=PlayerTransactions.ID "
				+ "left JOIN SkillGamePlays On SkillGamePlays.PlayerTransactionID=PlayerTransactions.ID "
				+ "left JOIN SkillGames ON SkillGames.SkillGameID=SkillGamePlays.SkillGameID "
				+ "WHERE PlayerTransactions.Created>=? AND PlayerTransactions.Created<? and TransactionTypeValue=1 AND KioskDeviceName IS NULL ORDER BY PlayerTransactions.Created";

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(true, name, range);

		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.TEXT, }, new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

	// Moves the instant forward by startOfDayOffset minutes in UTC. For example, midnight plus a
	// 360-minute offset gives 06:00. Anything below a whole second is dropped.
	private Timestamp getGameDateTimeTs(Trace parent, long epochMs) throws Throwable
	{
		String startOfDayOffsetValue = service.getKeyValueStore().read(parent, "startOfDayOffset");

		// 0L is the fallback passed to parseLong when the stored offset is absent or unparsable.
		long startOfDayOffset = TypeUtils.parseLong(startOfDayOffsetValue, 0L);

		OffsetDateTime odt = OffsetDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneOffset.UTC);
		OffsetDateTime gdt = odt.plusMinutes(startOfDayOffset);

		long millis = gdt.toEpochSecond() * 1000l;

		Timestamp ts = new Timestamp(millis);
		return ts;
	}

	DateTimeFormatter GAMING_DAY_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	// Goes the opposite way from getGameDateTimeTs. It subtracts the offset from local wall time,
	// so a time before the day boundary belongs to the previous gaming day. With a 360-minute
	// offset, 03:00 on the 5th falls on gaming day the 4th. plusDays is applied after that shift.
	private String getGameDay(Trace parent, long epochMs, long plusDays) throws Throwable
	{
		String startOfDayOffsetValue = service.getKeyValueStore().read(parent, "startOfDayOffset");

		long startOfDayOffset = TypeUtils.parseLong(startOfDayOffsetValue, 0L);

		ZoneId zoneId = service.getTimeZone().toZoneId();

		ZonedDateTime zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMs), zoneId);
		// The copy keeps whole seconds only. The subtraction then works on wall-clock time, so DST
		// changes are not taken into account.
		LocalDateTime ldt = LocalDateTime.of(zdt.getYear(), zdt.getMonthValue(), zdt.getDayOfMonth(), zdt.getHour(), zdt.getMinute(), zdt.getSecond());

		LocalDate gamingDayLd = ldt.minusMinutes(startOfDayOffset).toLocalDate().plusDays(plusDays);
		String gamingDay = gamingDayLd.format(GAMING_DAY_FORMATTER);

		return gamingDay;
	}

	// Returns the start of each gaming day from the range start onward, with the shifted range end
	// as the last entry. Consecutive pairs of entries bound one gaming day each. Example: with a
	// 360-minute offset, a start of the 1st at 00:00 UTC and endMs of the 4th at 00:00 UTC, the
	// list is the 1st, 2nd, 3rd and 4th, each at 06:00. The list always holds at least the end
	// entry.
	List<Timestamp> computeDays(Trace parent, DateRange range) throws Throwable
	{
		String startOfDayOffsetValue = service.getKeyValueStore().read(parent, "startOfDayOffset");

		long startOfDayOffset = TypeUtils.parseLong(startOfDayOffsetValue, 0L);

		long epochMs = range.startEpochMillis();

		OffsetDateTime odt = OffsetDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneOffset.UTC);

		ArrayList<Timestamp> list = new ArrayList<>();

		long endMs = range.dateAfterEndEpochMillis(1L);
		long endSecond = endMs / 1000L;

		while (true)
		{
			OffsetDateTime gamingODT = odt.plusMinutes(startOfDayOffset);
			Timestamp ts = new Timestamp(gamingODT.toEpochSecond() * 1000l);
			odt = odt.plusDays(1L);

			long epochSecond = odt.toEpochSecond();
			// The end itself is inclusive. A day starting exactly at endSecond is still added, and
			// the final boundary replaces the first day that starts past it.
			if (epochSecond > endSecond)
			{
				// The last entry is the shifted end of the range
				odt = OffsetDateTime.ofInstant(Instant.ofEpochMilli(endMs), ZoneOffset.UTC);
				ts = new Timestamp(odt.plusMinutes(startOfDayOffset).toEpochSecond() * 1000l);
				list.add(ts);
				break;
			}

			list.add(ts);
		}
		return list;
	}

	private Timestamp getStartTs(Trace parent, DateRange range) throws Throwable
	{
		return getGameDateTimeTs(parent, range.startEpochMillis());
	}

	private Timestamp getEndTs(Trace parent, DateRange range) throws Throwable
	{
		return getGameDateTimeTs(parent, range.dateAfterEndEpochMillis(1L));
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewTournamentWinners(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "View Tournament Winners";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		// The inner join on Pins with Retired IS NULL keeps only winners who still have an
		// unretired PIN. Other winners are left out.
		String sql = "SELECT PIN,PlayerTransactions.Created as 'Date',CouponTournaments.Name as 'Tournament',PlayerTransactions.CashableCash as 'Point Award',A.Name as 'Tournament Entry Award' "
				+ "FROM PlayerTransactions "
				+ "JOIN Pins ON Pins.PlayerAccountNumber=PlayerTransactions.PlayerAccountNumber AND Pins.Retired IS NULL "
				+ " JOIN CouponTournaments ON CouponTournaments.TournamentID=PlayerTransactions.ExternalTransactionID "
				+ "LEFT JOIN CouponTournaments AS A ON A.TournamentID=CouponTournaments.AwardTournamentID "
				+ "WHERE TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";

		// The prize type is passed as a Short to match how TransactionTypeValue is bound in this
		// query.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, Short.valueOf(PlayerTransactionType.TournamentPrize.getValue()), startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);

		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.TEXT }, new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, ColumnAggregator.LONG_SUM, null, });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element changeKept(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		// All joins are inner joins. A kept-change entry appears only if its transaction has a
		// player, a skill game play and a cashier.
		String sql = "SELECT PIN,PlayerTransactions.Created as Date,Cents as 'Change Kept',Users.[User] as 'Cashier' "
				+ "FROM KeptCents "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=KeptCents.PlayerTransactionID "
				+ "JOIN Players ON Players.AccountNumber=PlayerTransactions.PlayerAccountNumber "
				+ "JOIN SkillGamePlays ON PlayerTransactions.ID=SkillGamePlays.PlayerTransactionID "
				+ "JOIN SkillGames ON SkillGames.SkillGameID=SkillGamePlays.SkillGameID "
				+ "JOIN Users ON Users.ID=PlayerTransactions.CashierID "
				+ "WHERE PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";

		String name = "Change Kept Report";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);

		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.DOLLARS, FormatOption.TEXT }, new ColumnAggregator[] { ColumnAggregator.COUNT, null, ColumnAggregator.LONG_SUM, null, });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

}
