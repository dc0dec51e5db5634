package com.beldara.copos;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.reporting.ColumnAggregator;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.common.reporting.RowSetAdjustment;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.common.ui.CommonIcons;
import com.beldara.ui.FormattingUtils;

import java.io.PrintWriter;
import java.sql.Timestamp;
import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.DataTables.DataTableBootstrap4;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.ext.InputHidden;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.form_get;
import org.ralledor.html.tags.td;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.http.server.Context;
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
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.FileUtils;

/**
 * Links built in this class point to /report/ followed by a method name (for example
 * /report/cashierSessionTransactions), so renaming a handler method changes its URL.
 */
@ContentDecoders({ GzipContentDecoder.class })
@ContentEncoders({ GzipContentEncoder.class })
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({})
@Path("/report/#")
public class ReportController
{

	private final Service service;

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskItemsFixedPurchased(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String range) throws Throwable
	{
		// Every range query below treats the range as half-open: rows at or after the start and
		// strictly before the end.
		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());
		String name = "Kiosk Purchase Fix Transactions Report";
		UserPage up = new UserPage(service, session, name);

		// The form submits to its own page, so choosing a new range reloads this report with the
		// picker value in the "range" query parameter.
		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		// Points and Amount both read CashableCash. Paid is the sum of bill denominations for each
		// purchase, and only purchases whose status equals the bound status value are listed.
		String sql = "SELECT PIN,KioskBingoGamePurchases.Created,PurchaseID as 'PID',CashableCash as Points,CashableCash as Amount,Paid,Change,DeviceName AS 'Kiosk' FROM KioskBingoGamePurchases JOIN PlayerTransactions ON PlayerTransactions.ID=KioskBingoGamePurchases.PlayerTransactionID CROSS APPLY (SELECT SUM(Denomination) as Paid FROM KioskBingoGameBills WHERE PurchaseID=KioskBingoGamePurchases.PurchaseID) as B WHERE KioskBingoGamePurchases.Created>=? AND KioskBingoGamePurchases.Created<? AND KioskBingoGamePurchases.StatusValue=?";
		// The parameters bind by position: start, end, then the status value.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs,
				EntityStatus.CANCELLED.getValue());

		ReportWriter rwo = session.newReportWriter(false, name, range);
		RowSetAdjustment adjsutment = new RowSetAdjustment()
		{
			@Override
			public String[] getEndColumnNames()
			{
				// Adds one extra column with a blank header to hold the details button for each
				// row.
				return new String[] { "" };
			}

			@Override
			public int getNumberOfLastColumnsToIgnore()
			{
				return 0;
			}

			@Override
			public void adjustEndRow(Row row, TableRow tr) throws Throwable
			{
				// "PID" is the alias given to PurchaseID in the query, so renaming that alias
				// breaks this lookup.
				long pid = row.getBIGINT("PID");
				Button button = new Button().addInner(CommonIcons.MORE.getHtmlValue())
						.title("Details").color(StyleColor.primary)
						.onclick(HtmlUtils.js_location(new PathAndQuery("/report/viewKioskTransaction").addQuery("purchaseID", pid)));
				tr.add((td) new td().addInner(button).style(new Style().text_align_last(text_align.right)));
			}
		};
		// The format and aggregator arrays match columns by position. Reordering the SELECT list
		// means reordering both arrays.
		rwo.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT,
						FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.TEXT, FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null },
				adjsutment);
		up.container().addInner(rwo.getWebOutput());
		return up;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewCashierSessions(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());
		String name = "Cashier Sessions";
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));

		// A session is listed if it opened or closed inside the range. A session opened before the
		// range and still open (Closed is null) matches neither condition and is left out.
		String sql = "SELECT CashDrawerSessions.ID,Users.[User] as Cashier,Opened,Closed,Name,DeviceUniqueID FROM CashDrawerSessions "
				+ "JOIN Users ON CashDrawerSessions.CashierID=Users.ID "
				+ "JOIN CashDrawers ON CashDrawers.ID=CashDrawerSessions.CashDrawerID "
				+ "WHERE (Opened>=? AND Opened<?) OR (Closed>=? AND Closed<?) ORDER BY Opened DESC";
		// Start and end are bound twice, once for the Opened test and once for the Closed test.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs, startTs, endTs);

		DataTableOptions options = new DataTableOptions();
		options.lengthMenu(25, 50, 100);
		// Client-side ordering is turned off so the table keeps the Opened DESC order from the
		// query.
		options.ordering = false;
		DataTableBootstrap4 dataTable = new DataTableBootstrap4(options);

		Style rightJustified = new Style().text_align(text_align.right);
		// The null header is the trailing button column, which cannot be sorted.
		dataTable.setHeaderWithBlankColumnsNotOrderable("Session ID", "Cashier", "Opened", "Closed", "POS", "Cash Drawer", null);

		for (Row row : rowSet.rows())
		{
			TableRow tr = new TableRow();
			long id = row.getBIGINT("ID");
			tr.add(id);
			String cashier = row.getVARCHAR("Cashier");
			tr.add(cashier);
			// Opened is read without a null check, so every session row must have one.
			tr.add(FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Opened").getTime(), service.getTimeZone()));

			Timestamp closedTs = row.getTIMESTAMP("Closed");

			if (closedTs != null)
				tr.add(FormattingUtils.formatAsShortLocalDateTime(closedTs.getTime(), service.getTimeZone()));
			else
				tr.add("-still open-");
			// The headers put "POS" before "Cash Drawer", so DeviceUniqueID goes under POS and
			// Name under Cash Drawer. Keep this order in step with the header.
			tr.add(row.getVARCHAR("DeviceUniqueID"));
			tr.add(row.getVARCHAR("Name"));

			dataTable.addRow(tr);

			td td1 = new td();

			Button button = new Button();
			button.addInner("Transactions").color(StyleColor.success).mr(2);
			// The cashier name is passed along only so the transactions page can show it in its
			// title.
			button.onclick(HtmlUtils.js_location(new PathAndQuery("/report/cashierSessionTransactions").addQuery("cashierSessionID", id)
					.addQuery("cashier", cashier).toString()));
			td1.addInner(button);

			button = new Button();
			button.addInner("Reprint").color(StyleColor.success);
			button.onclick(HtmlUtils.js_location(
					new PathAndQuery("/printCashDrawerSession").addQuery("cashierSessionID", id).toString()));
			td1.addInner(button);

			tr.add(td1);
		}

		CardDocument cdoc = up.container().returnAddInner(createCardDocument(name, 0));
		cdoc.body().addInner(dataTable);
		return up;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element cashierSessionTransactions(Trace parent, @StateParam UserSession session,
			@QueryParam("cashierSessionID") long cashierSessionID, @QueryParam("cashier") String cashier) throws Throwable
	{
		String name = "Cashier Session Transactions Report, Cashier=" + cashier + ", Session ID=" + cashierSessionID;
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		// The hidden field carries the cashier name through a resubmit of this form.
		form.addInner(new InputHidden("cashier", cashier));
		up.container().addInner(form);

		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(getDownloadPrintItem());

		Button button = new Button();
		button.addInner("Reprint").color(StyleColor.success);
		button.onclick(HtmlUtils.js_location(
				new PathAndQuery("/printCashDrawerSession").addQuery("cashierSessionID", cashierSessionID).toString()));
		button.px(2).my(0).ml(1).mr(0).pt(1).pb(0);
		actionBar.addInner(button);

		// The SQL is read from a path relative to the working directory on every request. It must
		// take exactly one parameter, the session ID.
		String sql = FileUtils.readTextFile("./resources/cashierTransactions.sql");

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, cashierSessionID);
		// This report has no range picker, so no range is given to the writer.
		ReportWriter rwo = session.newReportWriter(false, name, null);
		rwo.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.DATETIME_LONG, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.TEXT, FormatOption.TEXT },

				new ColumnAggregator[] { ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null, null });

		up.container().addInner(rwo.getWebOutput());
		return up;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewGameTerminals(Trace parent, @StateParam UserSession session) throws Throwable
	{
		String name = "Game Terminals";
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());

		// OUTER APPLY keeps terminals that have no session. For those terminals Opened, Host and
		// Location are null. TOP 1 with ORDER BY Opened DESC picks the latest session.
		String sql = "SELECT Opened,GT.Vendor,GT.GameTerminal,SS.Host,SS.Location FROM GameTerminals AS GT OUTER APPLY (SELECT TOP 1 * FROM Sessions WITH (NOLOCK) WHERE GT.Vendor=Sessions.Vendor AND GT.GameTerminal=Sessions.GameTerminal ORDER BY Opened DESC) AS SS";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql);

		DataTableOptions options = new DataTableOptions();
		options.lengthMenu(25, 50, 100);
		DataTableBootstrap4 dataTable = new DataTableBootstrap4(options);

		Style rightJustified = new Style().text_align(text_align.right);
		// The "Last Activity" column shows the Opened time of the latest session.
		dataTable.setHeaderWithBlankColumnsNotOrderable("Vendor", "Game Terminal", "Location", "Last Activity", null);

		for (Row row : rowSet.rows())
		{
			TableRow tr = new TableRow();

			String gameTerminal = row.getVARCHAR("GameTerminal");
			String vendor = row.getVARCHAR("Vendor");

			tr.add(vendor);
			tr.add(gameTerminal);
			tr.add(row.getVARCHAR("Location"));

			Timestamp opened = row.getTIMESTAMP("Opened");

			// Opened is null for a terminal that has never had a session.
			if (opened != null)
				tr.add(FormattingUtils.formatAsShortLocalDateTime(opened.getTime(), service.getTimeZone()));
			else
				tr.add("");

			td td1 = new td();
			Button button = new Button();
			button.addInner("Transactions").color(StyleColor.success).mr(2);
			button.onclick(HtmlUtils.js_location(new PathAndQuery("/report/gameTerminalTransactions").addQuery("vendor", vendor)
					.addQuery("gameTerminal", gameTerminal).toString()));
			td1.addInner(button);

			tr.add(td1);
			dataTable.addRow(tr);
		}

		CardDocument cdoc = up.container().returnAddInner(createCardDocument(name, 0));
		cdoc.body().addInner(dataTable);
		return up;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element gameTerminalTransactions(Trace parent, @StateParam UserSession session, @QueryParam("range") String range,
			@QueryParam("vendor") String vendor, @QueryParam("gameTerminal") String gameTerminal) throws Throwable
	{

		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());
		String name = "Game Terminal Transactions, Vendor=" + vendor + ", Game Terminal=" + gameTerminal;
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		// The hidden fields keep the same terminal selected when the range is changed and the form
		// is resubmitted.
		form.addInner(new InputHidden("vendor", vendor));
		form.addInner(new InputHidden("gameTerminal", gameTerminal));
		up.container().addInner(form);

		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildShortDateTimeRangePicker(parent, up.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());
		
		// The parameters bind by position: vendor, terminal, start, end.
		String sql = "SELECT Sessions.SessionID,TransactionID,Created as 'Time Stamp',CashableCashWagered as Wagered,CashableCashWon as Won,GamePlays.CashableCashBalance as Balance,PIN FROM Sessions JOIN GamePlays ON GamePlays.SessionID=Sessions.SessionID WHERE Vendor=? and GameTerminal=? AND Created>=? AND Created<? ORDER BY Created";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, vendor, gameTerminal, startTs, endTs);
		ReportWriter rwo = session.newReportWriter(false, name, range);
		rwo.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_LONG,
						FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null });

		up.container().addInner(rwo.getWebOutput());
		return up;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element POSKioskSummary2(Trace parent, @StateParam UserSession session, @QueryParam("range") String range)
			throws Throwable
	{
		String name = "POS and Kiosk Summary Report";
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());


		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());

		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());
		String sql = FileUtils.readTextFile("./resources/POSKioskSummary2.sql");
		// The order of these values must match the placeholders in POSKioskSummary2.sql: start,
		// end, END status, start, end, start, end.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs, EntityStatus.END.getValue(), startTs, endTs,  startTs, endTs);

		ReportWriter rwo = session.newReportWriter(true, name, range);
		rwo.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT,FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS},
				new ColumnAggregator[] { null,  ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,null,  ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM});

		up.container().addInner(rwo.getWebOutput());
		return up;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element POSKioskSummary(Trace parent, @StateParam UserSession session, @QueryParam("range") String range)
			throws Throwable
	{
		String name = "POS and Kiosk Summary Report";
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());

		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());

		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		String sql = FileUtils.readTextFile("./resources/POSKioskSummary.sql");
		// This file binds in a different order from POSKioskSummary2.sql: start, end, start, end,
		// END status, start, end.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs, startTs, endTs,
				EntityStatus.END.getValue(), startTs, endTs);

		ReportWriter rwo = session.newReportWriter(false, name, range);
		rwo.writeRowSet(true, rowSet, new FormatOption[]
		{ FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS,
		FormatOption.DOLLARS }, new ColumnAggregator[]
		{ null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
		ColumnAggregator.LONG_SUM });

		up.container().addInner(rwo.getWebOutput());
		return up;
	}
	
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element exportPlayerTransactions(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String range, @QueryParam("PIN") String PIN) throws Throwable
	{
		UserPage up = new UserPage(service, session, "Player Transactions Export");
		// The form submits to the CSV export handler, which reads the picked range from the
		// "range" parameter.
		form_get form = new form_get().action("/report/doExportPlayerTransactions");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.returnAddInner(new Item().addInner("Enter time range and download Player Activities").py(1)).px(2).bg(StyleColor.info)
				.text(StyleColor.light);

		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());

		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));

		SubmitButton button = new SubmitButton();
		button.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success).style("width:2.25em;")
				.my(0).ml(1).mr(0).pt(1).pb(0);
		actionBar.addInner(button);

		return up;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public void doExportPlayerTransactions(Trace parent, @StateParam UserSession session, Context info, @QueryParam("range") String range)
			throws Throwable
	{
		String filename = "Player Transactions.csv";
		// The header must be set before the output stream is written. Headers cannot be added once
		// the response has been committed.
		info.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename=" + filename);

		PrintWriter out = new PrintWriter(info.getHttpServletResponse().getOutputStream());
		// The first line of the file is a title line holding the raw range text, ahead of the
		// exported rows.
		out.write("Player Transactions " + range + "\r\n");

		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		// Both ends are shifted by the start-of-day offset. For example, with an offset of
		// 21,600,000 ms (6 h), a start at 00:00 becomes 06:00, and the end moves 108,000,000 ms
		// (30 h) later.
		long startOfDateOffset = service.getStartOfDateOffset(parent);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis() + startOfDateOffset);
		// the end of the range is extended by one day (in milliseconds)
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis() + startOfDateOffset + 86400000L);

		String sql = FileUtils.readTextFile("./resources/PlayerTransactions.sql");
		RowSet rowSet = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerTransactions", sql, startTs,
				endTs);
		export(out, rowSet);
	}

}
