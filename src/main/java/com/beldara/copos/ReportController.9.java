package com.beldara.copos;
import com.beldara.common.reporting.Alignment;
import com.beldara.common.reporting.ColumnAggregator;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.common.reporting.RowSetAdjustment;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.common.ui.CommonIcons;
import com.beldara.ui.FormattingUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.form_get;
import org.ralledor.html.tags.td;
import org.ralledor.http.client.PathAndQuery;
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

/**
 * Every report here needs a session from SessionFilter. Responses can be written as JSON, HTML
 * elements or remoting output, and are gzip-encoded.
 */
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({})
@Path("/report/#")
public class ReportController {
	private final Service service;

	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskPurchaseSummary(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String rangeS) throws Throwable {

		DateTimeRange range = convertDateTimeShort(rangeS);

		// The range is half-open. Every query uses Created>=t1 and Created<t2, so a row stamped
		// exactly at the end time belongs to the next range.
		Timestamp t1 = new Timestamp(range.startEpochMillis());
		Timestamp t2 = new Timestamp(range.endEpochMillis());

		String name = "Kiosk Purchase Summary Report";

		UserPage page = new UserPage(service, session, name);

		// The range picker sits inside this GET form, so the picked range comes back to this same
		// page as the range query parameter.
		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);

		Item actionBar = formGet.returnAddInner(buildActionBar());

		// The raw range text also goes to the picker and the report writer, so the header shows
		// the same range that the query used.
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), rangeS, formGet));
		actionBar.addInner(getDownloadPrintItem());

		// Product type 0 is bingo (B), 1 is skills (S)
		String sql = "SELECT DeviceName,"
				+ "count(DISTINCT CouponReceipts.ReceiptID) as 'Purchase',"
				+ "sum(S.Denomination)+sum(B.Denomination) as 'Total Amount',"
				+ "sum(B.Denomination) as 'Bingo Amount',"
				+ "sum(S.Denomination) as 'Skills Amount' "
				+ "FROM CouponReceipts"
				+ " LEFT JOIN CouponPurchases as B ON B.ReceiptID=CouponReceipts.ReceiptID "
				+ "and CouponReceipts.ProductTypeValue=0"
				+ " LEFT JOIN CouponPurchases as S ON S.ReceiptID=CouponReceipts.ReceiptID "
				+ "and CouponReceipts.ProductTypeValue=1"
				+ " WHERE CouponReceipts.Created>=? AND CouponReceipts.Created<? GROUP BY DeviceName";

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, t1, t2);
		ReportWriter writer = session.newReportWriter(false, name, rangeS);
		// Both arrays match the five SELECT columns by position, so any change to the column list
		// must change them too. COUNT on the first column counts one row per device.
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.DOLLARS },
				new ColumnAggregator[] { ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskItemsPurchased(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String rangeS) throws Throwable {

		DateTimeRange range = convertDateTimeShort(rangeS);

		Timestamp t1 = new Timestamp(range.startEpochMillis());
		Timestamp t2 = new Timestamp(range.endEpochMillis());

		String name = "Detailed Item Purchase Report";
		UserPage page = new UserPage(service, session, name);

		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);
		Item actionBar = formGet.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), rangeS, formGet));

		actionBar.addInner(getDownloadPrintItem());

		// Filters on the purchase time, not the receipt time. The grouping sums all purchases on a
		// receipt into one row, and rows are sorted by receipt ID.
		String sql = "SELECT PIN,"
				+ "CouponReceipts.Created as 'Time stamp',CouponReceipts.ReceiptID as 'RID',"
				+ "ProductTypeValues.Name as 'Type',"
				+ "SUM(Denomination) as Amount,"
				+ "DeviceName AS 'Kiosk' "
				+ "FROM CouponReceipts "
				+ "JOIN CouponPurchases on CouponReceipts.ReceiptID=CouponPurchases.ReceiptID "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=CouponPurchases.PlayerTransactionID "
				+ "JOIN ProductTypeValues ON ProductTypeValues.Value=CouponReceipts.ProductTypeValue "
				+ "WHERE CouponPurchases.Created>=? AND CouponPurchases.Created<? "
				+ "GROUP BY ProductTypeValues.Name,CouponReceipts.ReceiptID,PIN,CouponReceipts.Created,CouponReceipts.DeviceName "
				+ "ORDER BY RID";

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, t1, t2);
		ReportWriter writer = session.newReportWriter(false, name, rangeS);
		// The six entries match the SELECT columns by position. Only the Amount column is summed.
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT, FormatOption.TEXT,
						FormatOption.DOLLARS, FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, null, ColumnAggregator.LONG_SUM, null });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskJammedWithdrawals(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String rangeS) throws Throwable {

		DateTimeRange range = convertDateTimeShort(rangeS);

		Timestamp t1 = new Timestamp(range.startEpochMillis());
		Timestamp t2 = new Timestamp(range.endEpochMillis());

		String name = "Kiosk Withdrawals Jam Report";
		UserPage page = new UserPage(service, session, name);

		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);
		Item actionBar = formGet.returnAddInner(buildActionBar());

		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), rangeS, formGet));
		actionBar.addInner(getDownloadPrintItem());

		// Lists withdrawals that never reached the END status, plus any that were refunded. Max
		// Jammed is CashableCash less kept cents, with no KeptCents row counting as 0: 2575 with
		// 75 kept gives 2500.
		String sql = "SELECT WithDrawalID as WID,PIN,KioskWithdrawals.Created as Date,"
				+ "ProductTypeValues.Name as Type,"
				+ "SequenceNumber as 'Sequence Number',"
				+ "ISNULL(GameName,ActivityPlays.DeskNumber) as 'Game Type / Desk Number',"
				+ "CashableCash as Points,"
				+ "CashableCash-ISNULL(Cents,0) as 'Max Jammed',"
				+ "Cents as 'Change Kept',"
				+ "DeviceName as Kiosk "
				+ "FROM KioskWithdrawals "
				+ "LEFT JOIN KeptCents ON KeptCents.PlayerTransactionID=KioskWithdrawals.PlayerTransactionID "
				+ "JOIN ActivityPlays ON ActivityPlays.ID=KioskWithdrawals.SequenceClaimID "
				+ "JOIN ProductTypeValues WITH (NOLOCK) ON ProductTypeValues.Value=ActivityPlays.ProductTypeValue "
				+ "LEFT JOIN SkillGames ON SkillGames.SkillGameID=ActivityPlays.GameID "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=KioskWithdrawals.PlayerTransactionID "
				+ "WHERE KioskWithdrawals.Created>=? AND KioskWithdrawals.Created<? AND (KioskWithdrawals.StatusValue!=?"
				+ " OR RefundPlayerTransactionID IS NOT NULL)";

		// Binds t1, t2 and the END status value in the order of the three placeholders.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, t1, t2,
				EntityStatus.END.getValue());
		ReportWriter writer = session.newReportWriter(false, name, rangeS);

		// Adds one trailing column with an empty header that holds a Details button for each row.
		// It ignores no columns, so every query column is still shown.
		RowSetAdjustment adjustment = new RowSetAdjustment() {

			@Override
			public String[] getEndColumnNames() {
				return new String[] { "" };
			}

			@Override
			public void adjustEndRow(Row row, TableRow endRow) throws Throwable {
				// Reads the WID alias from the query, so that alias must stay in the SELECT list
				// for the Details button to get its ID.
				long id = row.getBIGINT("WID");
				// The link targets /report/viewKioskWithdrawal with a withdrawalID query parameter
				// by string, so that method's name and parameter name must stay in step with it.
				Button button = new Button().addInner(CommonIcons.MORE.getHtmlValue()).title("Details")
						.color(StyleColor.primary)
						.onclick(HtmlUtils
								.js_location(
										new PathAndQuery("/report/viewKioskWithdrawal").addQuery("withdrawalID", id))); //$NON-NLS-1$
				endRow.add(new td().addInner(button).style(new Style().text_align_last(text_align.right)));

			}

			@Override
			public int getNumberOfLastColumnsToIgnore() {
				return 0;
			}
		};

		// The ten entries match the SELECT columns by position, including WID. Points, Max Jammed
		// and Change Kept are summed.
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT,
						FormatOption.NUMBER, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS,
						FormatOption.DOLLARS, FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, null, null, null, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null },
				adjustment);

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskWithdrawal(Trace parent, @StateParam UserSession session,
			@QueryParam("withdrawalID") long withdrawalID) throws Throwable {

		String name = "Kiosk Detailed Withdrawal Report";
		UserPage page = new UserPage(service, session, name);

		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);
		Item actionBar = formGet.returnAddInner(buildActionBar());

		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT WithDrawalID as WID,PIN,KioskWithdrawals.Created as Date,"
				+ "ProductTypeValues.Name as Type,"
				+ "SequenceNumber as 'Sequence Number',"
				+ "ISNULL(GameName,ActivityPlays.DeskNumber) as 'Game Type / Desk Number',"
				+ "CashableCash as Points,"
				+ "CashableCash-ISNULL(Cents,0) as 'Max Jammed',"
				+ "Cents as 'Change Kept',"
				+ "DeviceName as Kiosk "
				+ "FROM KioskWithdrawals "
				+ "LEFT JOIN KeptCents ON KeptCents.PlayerTransactionID=KioskWithdrawals.PlayerTransactionID "
				+ "JOIN ActivityPlays ON ActivityPlays.ID=KioskWithdrawals.SequenceClaimID "
				+ "JOIN ProductTypeValues WITH (NOLOCK) ON ProductTypeValues.Value=ActivityPlays.ProductTypeValue "
				+ "LEFT JOIN SkillGames ON SkillGames.SkillGameID=ActivityPlays.GameID "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=KioskWithdrawals.PlayerTransactionID "
				+ "WHERE KioskWithdrawals.WithdrawalID=?";

		// One accessor serves both queries and is closed when the try block ends. The page is
		// returned only after that.
		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			RowSet rowSet = accessor.executeQuery(parent, "select:" + name, sql, withdrawalID);
			// A single withdrawal has no date range, so the writer gets no range text and the page
			// has no range picker.
			ReportWriter writer = session.newReportWriter(true, name);

			// With no aggregators, no totals row is written for this single withdrawal.
			writer.writeRowSet(true, rowSet,
					new FormatOption[] { FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT,
							FormatOption.NUMBER, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS,
							FormatOption.DOLLARS, FormatOption.TEXT });

			String sql2 = "select top(1) T.*,S.* "
					+ "from CashDispenserTransactions AS T "
					+ "JOIN KioskWithdrawals ON KioskWithdrawals.CashDispenserTransactionID=" //$NON-NLS-1$
					+ "T.TransactionID " //$NON-NLS-1$
					+ "JOIN CashDispenserSessions as S ON S.SessionID=T.SessionID " //$NON-NLS-1$
					+ "WHERE KioskWithdrawals.WithdrawalID=?";

			RowSet rowSet2 = accessor.executeQuery(parent,
					"select CashDispenserTransactions JOIN  CashDispenserSessions ", sql2, withdrawalID); //$NON-NLS-1$

			writer.writeLine();
			// Expects the withdrawal to have a dispenser transaction and session, since row 0 is
			// read directly. top(1) means at most one such row is ever returned.
			Row row2 = rowSet2.getRow(0);
			long transactionID2 = row2.getBIGINT("TransactionID"); //$NON-NLS-1$

			@SuppressWarnings("unused")
			Integer total1 = row2.getNullableINTEGER("Requested1"); //$NON-NLS-1$
			@SuppressWarnings("unused")
			Integer total2 = row2.getNullableINTEGER("Requested2"); //$NON-NLS-1$
			@SuppressWarnings("unused")
			Integer total3 = row2.getNullableINTEGER("Requested3"); //$NON-NLS-1$
			@SuppressWarnings("unused")
			Integer total4 = row2.getNullableINTEGER("Requested4"); //$NON-NLS-1$

			// The title shows dispenser start and end times in the service time zone. Each part is
			// left out when its timestamp is null.
			StringBuilder sb = new StringBuilder("Dispenser: "); //$NON-NLS-1$

			Timestamp created2 = row2.getTIMESTAMP("Created"); //$NON-NLS-1$
			if (created2 != null) {
				sb.append("Start = " + FormattingUtils //$NON-NLS-1$
						.formatAsLongLocalDateTime(created2.getTime(), service.getTimeZone()));
			}

			Timestamp closed2 = row2.getTIMESTAMP("Closed"); //$NON-NLS-1$
			if (closed2 != null) {
				sb.append(", "); //$NON-NLS-1$
				sb.append("End = " + FormattingUtils //$NON-NLS-1$
						.formatAsLongLocalDateTime(closed2.getTime(), service.getTimeZone()));
			}

			writer.writeTitle(sb.toString(), Alignment.LEFT);

			// This order must match the order of values in each cassette row below.
			String[] columnNames = new String[] { "Bill", "Requested", "Completed", "Passed", "Dispensed", //$NON-NLS-1$
					"Total Rejected", "Skews", "Abnormals", "Longs", "Shorts", "Doubles" };

			// One row per dispenser cassette; denominations are stored in cents
			ArrayList<Object[]> data = new ArrayList<Object[]>();
			// Integer division binds before the string join and drops any cents, so 2000 shows as
			// "$20" and 2550 as "$25". The nullable counters go into the row as null when absent.
			data.add(new Object[] {
					"$" + row2.getBIGINT("Denomination1") / 100, //$NON-NLS-1$
					row2.getNullableINTEGER("Requested1"), row2.getNullableINTEGER("Completed1"), //$NON-NLS-1$
					row2.getNullableINTEGER("Passed1"), row2.getNullableINTEGER("Dispensed1"), //$NON-NLS-1$
					row2.getNullableINTEGER("TotalRejected1"), row2.getNullableINTEGER("Skews1"), //$NON-NLS-1$
					row2.getNullableINTEGER("Abnormals1"), row2.getNullableINTEGER("Longs1"), //$NON-NLS-1$
					row2.getNullableINTEGER("Shorts1"), row2.getNullableINTEGER("Doubles1") });

			data.add(new Object[] {
					"$" + row2.getBIGINT("Denomination2") / 100, //$NON-NLS-1$
					row2.getNullableINTEGER("Requested2"), row2.getNullableINTEGER("Completed2"), //$NON-NLS-1$
					row2.getNullableINTEGER("Passed2"), row2.getNullableINTEGER("Dispensed2"), //$NON-NLS-1$
					row2.getNullableINTEGER("TotalRejected2"), row2.getNullableINTEGER("Skews2"), //$NON-NLS-1$
					row2.getNullableINTEGER("Abnormals2"), row2.getNullableINTEGER("Longs2"), //$NON-NLS-1$
					row2.getNullableINTEGER("Shorts2"), row2.getNullableINTEGER("Doubles2") });

			data.add(new Object[] {
					"$" + row2.getBIGINT("Denomination3") / 100, //$NON-NLS-1$
					row2.getNullableINTEGER("Requested3"), row2.getNullableINTEGER("Completed3"), //$NON-NLS-1$
					row2.getNullableINTEGER("Passed3"), row2.getNullableINTEGER("Dispensed3"), //$NON-NLS-1$
					row2.getNullableINTEGER("TotalRejected3"), row2.getNullableINTEGER("Skews3"), //$NON-NLS-1$
					row2.getNullableINTEGER("Abnormals3"), row2.getNullableINTEGER("Longs3"), //$NON-NLS-1$
					row2.getNullableINTEGER("Shorts3"), row2.getNullableINTEGER("Doubles3") });

			data.add(new Object[] {
					"$" + row2.getBIGINT("Denomination4") / 100, //$NON-NLS-1$
					row2.getNullableINTEGER("Requested4"), row2.getNullableINTEGER("Completed4"), //$NON-NLS-1$
					row2.getNullableINTEGER("Passed4"), row2.getNullableINTEGER("Dispensed4"), //$NON-NLS-1$
					row2.getNullableINTEGER("TotalRejected4"), row2.getNullableINTEGER("Skews4"), //$NON-NLS-1$
					row2.getNullableINTEGER("Abnormals4"), row2.getNullableINTEGER("Longs4"), //$NON-NLS-1$
					row2.getNullableINTEGER("Shorts4"), row2.getNullableINTEGER("Doubles4") });

			// Builds an in-memory row set so the four cassette rows print as a normal table.
			RowSet rowSet3 = new RowSet(columnNames, data);

			writer.writeRowSet(true, rowSet3);

			page.container().addInner(writer.getWebOutput());
		}
		return page;
	}

	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskWithdrawals(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String rangeS) throws Throwable {

		DateTimeRange range = convertDateTimeShort(rangeS);

		Timestamp t1 = new Timestamp(range.startEpochMillis());
		Timestamp t2 = new Timestamp(range.endEpochMillis());
		String name = "Kiosk Withdrawals Report";

		UserPage page = new UserPage(service, session, name);

		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);
		Item actionBar = formGet.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), rangeS, formGet));

		actionBar.addInner(getDownloadPrintItem());

		// Keeps only withdrawals in the END status with Closed set, the opposite of what the jam
		// report lists. Amount is CashableCash less kept cents, with a missing KeptCents row
		// counting as 0.
		String sql = "SELECT PIN,KioskWithdrawals.Created as Date,"
				+ "ProductTypeValues.Name as Type,"
				+ "SequenceNumber as 'Sequence Number',"
				+ "ISNULL(GameName,ActivityPlays.DeskNumber) as 'Game Type / Desk Number',"
				+ "CashableCash as Points,"
				+ "CashableCash-ISNULL(Cents,0) as Amount,"
				+ "Cents as 'Change Kept',"
				+ "DeviceName as Kiosk "
				+ "FROM KioskWithdrawals "
				+ "LEFT JOIN KeptCents ON KeptCents.PlayerTransactionID=KioskWithdrawals.PlayerTransactionID "
				+ "JOIN ActivityPlays ON ActivityPlays.ID=KioskWithdrawals.SequenceClaimID "
				+ "JOIN ProductTypeValues WITH (NOLOCK) ON ProductTypeValues.Value=ActivityPlays.ProductTypeValue "
				+ "LEFT JOIN SkillGames ON SkillGames.SkillGameID=ActivityPlays.GameID "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=KioskWithdrawals.PlayerTransactionID "
				+ "WHERE KioskWithdrawals.Created>=? AND KioskWithdrawals.Created<? "
				+ "AND KioskWithdrawals.StatusValue=? AND Closed IS NOT NULL";

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, t1, t2,
				EntityStatus.END.getValue());
		ReportWriter writer = session.newReportWriter(false, name, rangeS);
		// The nine entries match the SELECT columns by position. Only Points, Amount and Change
		// Kept are summed.
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT, FormatOption.NUMBER,
						FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, null, null, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

}
