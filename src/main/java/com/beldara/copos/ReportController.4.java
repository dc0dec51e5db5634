package com.beldara.copos;

import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.reporting.ColumnAggregator;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.ui.FormattingUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.ext.DateRange;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.form_get;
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
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.TypeUtils;

/**
 * Report pages under /report/, each behind SessionFilter. Every handler builds the same shape of
 * page: a GET form with an action bar, then a ReportWriter table. Column names, format options and
 * aggregators are matched by position, so all three must stay the same length and order.
 */
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({})
@Path("/report/#")
public class ReportController {

	private final String database;
	private final Service service;

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element dailyGameSummaries(Trace parent, @StateParam UserSession session, @QueryParam("range") String range)
			throws Throwable {
		if (range == null) {
			range = getDefaultRange();
		}
		DateRange dateRange = convertDateRange(range);

		String name = "Daily Game Summaries";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildReportDateRangePicker(page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		List<Timestamp> days = computeDays(parent, dateRange);

		ArrayList<Object[]> rows = new ArrayList<>();
		String gameTerminalSummaries = "SELECT COUNT(*) as Count,SUM(CashableCashWagered) as Wagered,SUM(CashableCashWon) as Won FROM "
				+ database + ".dbo.GamePlays WHERE Created>=? AND Created<?";
		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			// days holds boundaries, not days. Each neighbouring pair forms a half-open interval
			// [days[i], days[i+1]), so N boundaries give N-1 rows. A list with fewer than two
			// entries yields an empty table.
			for (int i = 0; i < days.size() - 1; i++) {
				int index = 0;
				// Six slots, filled in the same order as columnNames below. Adding a column means
				// growing this array, the names, the formats and the aggregators together.
				Object[] items = new Object[6];
				Long purchases = null;
				Long withdrawals = null;
				items[index++] = days.get(i);
				System.out.println("Start:" + i);
				Row row = SqlUtils.executeQueryOne(parent, accessor, null, gameTerminalSummaries, days.get(i),
						days.get(i + 1));
				System.out.println("End:" + i);
				// COUNT(*) always returns a row and a number, even for an empty day, so no null
				// replacement is needed here.
				items[index++] = row.getINTEGER("Count");
				// SUM over no rows is NULL, so it is replaced by 0 to keep the subtraction and the
				// payout ratio defined.
				long wagered = TypeUtils.replaceIfNull(row.getNullableBIGINT("Wagered"), 0L);
				items[index++] = wagered;
				long won = TypeUtils.replaceIfNull(row.getNullableBIGINT("Won"), 0L);
				items[index++] = won;
				// Gaming hold is wagered minus won, e.g. 2000 - 1800 = 200. It goes negative when
				// a day pays out more than it took.
				items[index++] = (wagered - won);
				// Payout percent, e.g. won 1800 of wagered 2000 gives 90.0. A zero wager gives 0
				// instead of dividing by zero.
				items[index++] = 100 * (wagered > 0 ? ((double) won) / ((double) wagered) : 0);
				rows.add(items);
			}
		}

		String[] columnNames = { "Gaming Day", "Games Played", "Wagered", "Won", "Gaming Hold", "Payout %" };
		RowSet rowSet = new RowSet(columnNames, rows);

		ReportWriter writer = session.newReportWriter(true, name, range);
		// Payout % has a null aggregator because summing daily percentages gives no meaningful
		// total.
		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.DATE, FormatOption.NUMBER,
				FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.PERCENTAGE },
				new ColumnAggregator[] { ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element summaries(Trace parent, @StateParam UserSession session, @QueryParam("range") String range)
			throws Throwable {
		if (range == null) {
			range = getDefaultRange();
		}
		DateRange dateRange = convertDateRange(range);

		String name = "Summary Report";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildReportDateRangePicker(page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());
		computeDays(parent, dateRange);
		ArrayList<Object[]> rows = new ArrayList<>();
		String changeSql = "SELECT Sum(Cents) as Kept FROM KeptCents JOIN PlayerTransactions ON KeptCents.PlayerTransactionID=PlayerTransactions.ID WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
		String purchasesSql = "SELECT Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE (PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=?) AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
		String withDrawalsSql = "SELECT Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE (PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=?) AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
		String gameTerminalSummaries = "SELECT COUNT(*) as Count,SUM(CashableCashWagered) as Wagered,SUM(CashableCashWon) as Won FROM GamePlays WHERE Created>=? AND Created<?";
		String totalLiability = "SELECT SUM(CashableCashBalance) AS Liability from Balances";
		// Both bounds come from the same DateRange, and every query below uses Created>=start AND
		// Created<end, so a transaction on the end boundary is excluded.
		Timestamp startTs = getStartTs(parent, dateRange);
		Timestamp endTs = getEndTs(parent, dateRange);
		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			int index = 0;

			// Twelve slots, one per name in columnNames below. The order of the index++ writes
			// must follow that list.
			Object[] items = new Object[12];

			long purchases = 0;
			long withdrawals = 0;
			// Parameters bind by position: the three transaction type values fill the OR clause,
			// then the start and end timestamps.
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, purchasesSql,
					PlayerTransactionType.Purchase.getValue(), PlayerTransactionType.VoidedPurchase.getValue(),
					PlayerTransactionType.VoidedWithdrawal.getValue(), startTs, endTs);
			items[index++] = purchases = TypeUtils.replaceIfNull(row.getNullableBIGINT("Amount"), 0L);

			row = SqlUtils.executeQueryOne(parent, accessor, null, withDrawalsSql,
					PlayerTransactionType.Withdrawal.getValue(), PlayerTransactionType.VoidedWithdrawal.getValue(),
					PlayerTransactionType.VoidPurchase.getValue(), startTs, endTs);
			items[index++] = withdrawals = TypeUtils.replaceIfNull(row.getNullableBIGINT("Amount"), 0L);
			// Cash drawer hold is deposits minus withdrawals, e.g. 5000 - 3000 = 2000.
			long cashHold = purchases - withdrawals;
			items[index++] = cashHold;

			// Only kept cents tied to Withdrawal transactions inside the range are summed.
			row = SqlUtils.executeQueryOne(parent, accessor, null, changeSql, PlayerTransactionType.Withdrawal.getValue(),
					startTs, endTs);
			items[index++] = TypeUtils.replaceIfNull(row.getNullableBIGINT("Kept"), 0L);

			long gamingHold = 0;
			row = SqlUtils.executeQueryOne(parent, accessor, null, gameTerminalSummaries, startTs, endTs);
			items[index++] = row.getINTEGER("Count");
			long wagered = TypeUtils.replaceIfNull(row.getNullableBIGINT("Wagered"), 0L);
			items[index++] = wagered;
			long won = TypeUtils.replaceIfNull(row.getNullableBIGINT("Won"), 0L);
			items[index++] = won;
			items[index++] = gamingHold = (wagered - won);
			items[index++] = 100 * (wagered > 0 ? ((double) won) / ((double) wagered) : 0);
			// Cash hold minus gaming hold, e.g. 2000 - 200 = 1800.
			long cashMinusGamingHold = cashHold - gamingHold;
			items[index++] = cashMinusGamingHold;
			// Both range ends are turned into gaming-day keys so the daily liability snapshots for
			// each end can be looked up.
			String startGamingDay = getGameDay(parent, startTs.getTime(), -1);
			String endGamingDay = getGameDay(parent, endTs.getTime(), -1);
			Row startLiability = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT * FROM DialyLiabilities WHERE GamingDay=?", startGamingDay);
			Row endLiability = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT * FROM DialyLiabilities WHERE GamingDay=?", endGamingDay);
			// A null row means no snapshot exists for that gaming day. Either one missing makes
			// the range figure unavailable.
			if (startLiability != null && endLiability != null) {
				long rangeLiability = endLiability.getBIGINT("CashableCash") - startLiability.getBIGINT("CashableCash");
				 // Range liability is end minus start, e.g. 12000 - 10000 = 2000. It is formatted
				 // to text here because this column can also hold "NO DATA", which is why its
				 // format option is TEXT.
				 items[index++] = FormattingUtils.formatCash(rangeLiability);
			} else {
				items[index++] = "NO DATA";
			}
			row = SqlUtils.executeQueryOne(parent, accessor, null, totalLiability);
			// This figure covers every balance as of now and is not limited to the selected range.
			items[index++] = row.getBIGINT("Liability");
			rows.add(items);
		}

		String[] columnNames = { "Deposit Amount", "Withdrawal Amount", "Cash Drawer Hold", "Change Kept",
				"Games Played", "Wagered", "Won", "Gaming Hold", "Payout %", "Cash - Gaming Hold","Range Liability","Total Liability" };
		RowSet rowSet = new RowSet(columnNames, rows);

		ReportWriter writer = session.newReportWriter(true, name, range);
		// The table holds a single row, so no aggregator array is passed.
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.DOLLARS, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.DOLLARS, FormatOption.PERCENTAGE, FormatOption.DOLLARS,FormatOption.TEXT,
						FormatOption.DOLLARS });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewActiveCommunityPrizes(Trace parent, @StateParam UserSession session) throws Throwable {

		String name = "Upcoming Community Prizes";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		// The Contribute button, like the threshold line further down, appears only when a prize
		// definition exists.
		if (service.getCommunityPrizeDefinition() != null)
			actionBar.returnAddInner(createActionBarButton()).addInner("Contribute").color(StyleColor.primary)
					.onclick(HtmlUtils.js_location("/user/community/contribute"));

		actionBar.addInner(getDownloadPrintItem());
		// Only unawarded prizes are listed, in ID order.
		String sql = "SELECT BaseAmount+ProgressiveAmount as 'Total Prize', BaseAmount as 'Base',ProgressiveAmount as 'Contributions',Created FROM CommunityPrizes WHERE AWARDED IS NULL ORDER BY ID";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql);

		ReportWriter writer = session.newReportWriter(false, name, null);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER,
						FormatOption.DATETIME_SHORT },
				new ColumnAggregator[] { ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						null });

		page.container().addInner(writer.getWebOutput());
		if (service.getCommunityPrizeDefinition() != null)
			page.container().addInner(
					"Award threshold: " + FormattingUtils.formatThousands(service.getCommunityPrizeDefinition().awardThreshold));
		return page;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element communityPrizeContributions(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String range) throws Throwable {

		String name = "Community Prize Contributions Report";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());
		// The range is half-open: contributions at exactly the end time fall outside it.
		String sql = "SELECT User as Manager,Contribution,CommunityPrizeContributions.Created FROM CommunityPrizeContributions JOIN Users ON Users.ID=CommunityPrizeContributions.UserID WHERE CommunityPrizeContributions.Created>=? AND CommunityPrizeContributions.Created<?";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DATETIME_SHORT },
				new ColumnAggregator[] { null, ColumnAggregator.LONG_SUM, null });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewPastCommunityPrizes(Trace parent, @StateParam UserSession session) throws Throwable {

		String name = "Past Community Prizes";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(getDownloadPrintItem());
		// Each CROSS APPLY adds one row of winner and claim counts per prize, so every awarded
		// prize appears exactly once.
		String sql = "SELECT BaseAmount+ProgressiveAmount as 'Total Prize', BaseAmount as 'Base',ProgressiveAmount as 'Contributions', Created, Awarded, ActivePrize as 'Active Prize',PresencePrize as 'Presence Prize',AW.Winners as 'Active Winners',AW.Claims as 'Active Claims',PW.Winners as 'Presence Winners',PW.Claims as 'Presence Claims' FROM CommunityPrizes CROSS APPLY (SELECT COUNT(*) AS Winners,COUNT('PlayerTransactionID') AS Claims FROM ActiveCommunityPrizeWinners WHERE ActiveCommunityPrizeWinners.CommunityPrizeID=CommunityPrizes.ID) AS AW CROSS APPLY (SELECT COUNT(*) AS Winners,COUNT('PlayerTransactionID') AS Claims FROM PresenceCommunityPrizeWinners WHERE PresenceCommunityPrizeWinners.CommunityPrizeID=CommunityPrizes.ID) AS PW WHERE Awarded IS NOT NULL ORDER BY ID DESC";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql);

		ReportWriter writer = session.newReportWriter(false, name, null);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER,
						FormatOption.DATETIME_SHORT, FormatOption.DATETIME_SHORT, FormatOption.NUMBER, FormatOption.NUMBER,
						FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER },
				new ColumnAggregator[] { ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	// Builds a leaderboard cell holding a display name on the left and the score on the right.
	private void addRowToLeaderboard(TableRow tr, Row row) {
		String first = row.getVARCHAR("FirstName");
		String last = row.getVARCHAR("LastName");
		StringBuilder sb = new StringBuilder();
		// Only the first initial of the first name is shown, e.g. "Ann" becomes "A.".
		if (first != null && first.length() > 0)
			sb.append(first.substring(0, 1) + ".");
		if (last != null && last.length() > 0) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(last);
		}
		// A name of two characters or fewer, such as "A." on its own or a two-letter last name
		// alone, is dropped, leaving only the partial PIN. Longer names get a separating space.
		if (sb.length() > 2)
			sb.append(" ");
		else
			sb = new StringBuilder();
		sb.append(Service.buildPartialPIN(row.getVARCHAR("PIN")));
		Item name = new Item().addInner(sb.toString()).text(TextAlign.left).w(75);
		Item span = new Item().addInner(FormattingUtils.formatThousands(row.getINTEGER("Score"))).pl(24)
				.text(TextAlign.right);
		Item td = new Item().d_flex().justify_content(Justify.between);
		td.addInners(name, span);
		tr.add(td);
	}

	private final HashMap<String, Integer> refreshStates = new HashMap<String, Integer>();
	boolean activeTournamentLeaderboard = true;
}
