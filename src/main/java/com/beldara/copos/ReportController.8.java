package com.beldara.copos;
import com.beldara.common.reporting.Alignment;
import com.beldara.common.reporting.ColumnAggregator;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.ui.FormattingUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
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

/**
 * The class-level filter list is empty, so each endpoint adds SessionFilter itself.
 */
@ContentDecoders({GzipContentDecoder.class})
@ContentEncoders({GzipContentEncoder.class})
@ContentReaders({JSONContentReader.class, JSONPatchContentReader.class})
@ContentWriters({JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class})
@Filters({})
@Path("/report/#")
public class ReportController {
	private final Service service;

	// Lists bill acceptor sessions opened in the range, with per-session bill counts taken from
	// kiosk bingo game purchases.
	@GET
	@Filters({SessionFilter.class})
	@AllowGroups
	public Element viewKioskBillAcceptors1(
			Trace parent,
			@StateParam UserSession session,
			@QueryParam("range") String range
	) throws Throwable {
		// The range is start-inclusive and end-exclusive, matching the >= and < in the query.
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Kiosk Bill Acceptors";
		// Denominations are in cents: 100 is counted under '$1' and 10000 under '$100'. A bill of
		// any other value is left out of every count but still added to Total. The aggregate
		// inside CROSS APPLY always returns one row, so a session with no bills is still listed,
		// with NULL counts. Sessions opened in [start, end) are included whether or not they are
		// closed. The LEFT JOIN keeps sessions that have no close user.
		String sql = "SELECT DeviceName AS Kiosk,Opened,O.[User] as 'Open User',Closed,C.[User] as 'Close User',A.*  FROM [cogas]" +
				".[dbo].[BillAcceptorSessions] CROSS APPLY(SELECT SUM(CASE WHEN Denomination=100 THEN 1 ELSE 0 END) " +
				"as '$1',SUM(CASE WHEN Denomination=200 THEN 1 ELSE 0 END) as '$2',SUM(CASE WHEN Denomination=500 " +
				"THEN 1 ELSE 0 END) as '$5',SUM(CASE WHEN Denomination=1000 THEN 1 ELSE 0 END) as '$10',SUM(CASE WHEN " +
				"Denomination=2000 THEN 1 ELSE 0 END) as '$20',SUM(CASE WHEN Denomination=5000 THEN 1 ELSE 0 END) as " +
				"'$50',SUM(CASE WHEN Denomination=10000 THEN 1 ELSE 0 END) as '$100',SUM(Denomination) AS Total  FROM" +
				" KioskBingoGamePurchases JOIN KioskBingoGameBills ON KioskBingoGameBills.PurchaseID=KioskBingoGamePurchases.PurchaseID WHERE KioskBingoGamePurchases" +
				".BillAcceptorSessionID=BillAcceptorSessions.SessionID) AS A JOIN Users AS O ON O.ID=OpenUserID LEFT " +
				"JOIN Users AS C ON C.ID=CloseUserID WHERE Opened>=? AND Opened<?";

		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		// The two timestamps fill the placeholders in order.
		RowSet rowSet = service.getConnector()
				.executeQuery(
						parent,
						null,
						sql,
						startTs,
						endTs
				);

		// Formats and aggregators apply by position: five session columns, then the eight from
		// A.*, 13 in all. Adding or reordering a column in the SELECT means changing both arrays.
		// COUNT under Kiosk gives the number of sessions.
		ReportWriter writer = session.newReportWriter(true, name, null);
		writer.writeRowSet(true,
				rowSet,
				new FormatOption[]{
						FormatOption.TEXT,
						FormatOption.DATETIME_SHORT,
						FormatOption.TEXT,
						FormatOption.DATETIME_SHORT,
						FormatOption.TEXT,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.DOLLARS
				},
				new ColumnAggregator[]{
						ColumnAggregator.COUNT,
						null,
						null,
						null,
						null,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM
				}
		);
		page.container().addInner(
				writer.getWebOutput()
		);
		page.container().addInner("Den=Denomination, Disp=Dispensed, Rej=Rejected, Rem=Remaining");

		return page;
	}

	// Uses the same report layout as viewKioskBillAcceptors1, but the counts come from coupon
	// receipts and purchases.
	@GET
	@Filters({SessionFilter.class})
	@AllowGroups
	public Element viewKioskBillAcceptors(
			Trace parent,
			@StateParam UserSession session,
			@QueryParam("range") String range
	) throws Throwable {
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Kiosk Bill Acceptors";
		String sql = "SELECT DeviceName AS Kiosk,Opened,O.[User] as 'Open User',Closed,C.[User] as 'Close User'," +
				"A.*  FROM [cogas]" +
				".[dbo].[BillAcceptorSessions] CROSS APPLY(SELECT SUM(CASE WHEN Denomination=100 THEN 1 ELSE 0 END) " +
				"as '$1',SUM(CASE WHEN Denomination=200 THEN 1 ELSE 0 END) as '$2',SUM(CASE WHEN Denomination=500 " +
				"THEN 1 ELSE 0 END) as '$5',SUM(CASE WHEN Denomination=1000 THEN 1 ELSE 0 END) as '$10',SUM(CASE WHEN " +
				"Denomination=2000 THEN 1 ELSE 0 END) as '$20',SUM(CASE WHEN Denomination=5000 THEN 1 ELSE 0 END) as " +
				"'$50',SUM(CASE WHEN Denomination=10000 THEN 1 ELSE 0 END) as '$100',SUM(Denomination) AS Total  FROM" +
				" CouponReceipts JOIN CouponPurchases ON CouponPurchases.ReceiptID=CouponReceipts.ReceiptID WHERE CouponReceipts" +
				".BillAcceptorSessionID=BillAcceptorSessions.SessionID) AS A JOIN Users AS O ON O.ID=OpenUserID LEFT " +
				"JOIN Users AS C ON C.ID=CloseUserID WHERE Opened>=? AND Opened<?";

		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		RowSet rowSet = service.getConnector()
				.executeQuery(
						parent,
						null,
						sql,
						startTs,
						endTs
				);

		ReportWriter writer = session.newReportWriter(true, name, null);
		writer.writeRowSet(true,
				rowSet,
				new FormatOption[]{
						FormatOption.TEXT,
						FormatOption.DATETIME_SHORT,
						FormatOption.TEXT,
						FormatOption.DATETIME_SHORT,
						FormatOption.TEXT,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.DOLLARS
				},
				new ColumnAggregator[]{
						ColumnAggregator.COUNT,
						null,
						null,
						null,
						null,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM
				}
		);
		page.container().addInner(
				writer.getWebOutput()
		);
		page.container().addInner("Den=Denomination, Disp=Dispensed, Rej=Rejected, Rem=Remaining");

		return page;
	}

	// Shows one kiosk purchase: the summary, the items, the inserted bills and, when change was
	// due, the dispenser transaction matched to it.
	@GET
	@Filters({SessionFilter.class})
	@AllowGroups
	public Element viewKioskTransaction(
			Trace parent,
			@StateParam UserSession session,
			@QueryParam("purchaseID") long purchaseID
	) throws Throwable {

		String name = "Kiosk Detailed Purchase Report";

		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(getDownloadPrintItem());

		// Placeholders bind in order: both status checks take the cancelled value and the last one
		// takes purchaseID. For a cancelled purchase the whole Paid amount is shown as Change and
		// Status reads 'Fix'. The LEFT JOIN keeps a purchase with no player transaction. Its
		// status is then NULL and neither CASE matches.
		String sql = "SELECT PurchaseID as 'PID',PIN,KioskBingoGamePurchases.Created,CashableCash as Points," +
				"CashableCash as Amount,Paid,CASE WHEN StatusValue=? THEN Paid ELSE Change END as Change,CASE WHEN " +
				"StatusValue=? THEN 'Fix' ELSE '' END as Status,DeviceName AS 'Kiosk' FROM " +
				"KioskBingoGamePurchases LEFT JOIN PlayerTransactions ON PlayerTransactions.ID=KioskBingoGamePurchases" +
				".PlayerTransactionID CROSS APPLY (SELECT SUM(Denomination) as Paid FROM KioskBingoGameBills WHERE " +
				"PurchaseID=KioskBingoGamePurchases.PurchaseID) as B WHERE KioskBingoGamePurchases.PurchaseID=?";

		// One accessor serves every query on this page. It is closed after the page is built or
		// when any exception is thrown.
		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			RowSet rowSet = accessor.executeQuery(
					parent,
					"select:" + name,
					sql,
					EntityStatus.CANCELLED.getValue(),
					EntityStatus.CANCELLED.getValue(),
					purchaseID
			);

			ReportWriter writer = session.newReportWriter(true, name);
			writer.writeRowSet(true,
					rowSet,
					new FormatOption[]{
							FormatOption.TEXT,
							FormatOption.DATETIME_SHORT,
							FormatOption.TEXT,
							FormatOption.NUMBER,
							FormatOption.DOLLARS,
							FormatOption.DOLLARS,
							FormatOption.DOLLARS,
							FormatOption.TEXT,
							FormatOption.TEXT
					}
			);

			// Row 0 must exist, so purchaseID has to name a stored purchase. Kiosk and Created are
			// read from the same row further down.
			Long change = rowSet.getRow(0).getNullableBIGINT("Change");

			// ProductTypeValue 0 is shown as Bingo and any other value as Skill. Amount is
			// Value*Count, so 3 items at 500 give 1500.
			RowSet purchaseRowSet = accessor.executeQuery(
					parent,
					null,
					"SELECT CASE WHEN ProductTypeValue=0 THEN 'Bingo' ELSE 'Skill' END as 'Type',[Count] " +
							"as 'Quantity',[Name] as 'Product',[Value] as 'Price',Value*Count as 'Amount' FROM " +
							"[cogas]" +
							".[dbo].[KioskBingoGameItems] WHERE PurchaseID=?",
					purchaseID
			);
			writer.writeLine();
			writer.writeTitle("Purchases", Alignment.LEFT);
			writer.writeRowSet(true,
					purchaseRowSet,
					new FormatOption[]{
							FormatOption.TEXT,
							FormatOption.NUMBER,
							FormatOption.TEXT,
							FormatOption.DOLLARS,
							FormatOption.DOLLARS
					},
					new ColumnAggregator[]{
							null,
							null,
							null,
							null,
							ColumnAggregator.LONG_SUM
					}
			);

			writer.writeLine();
			writer.writeTitle("Bills Inserted", Alignment.LEFT);
			// The LEFT JOIN yields one row with null bill columns when no bills were inserted, so
			// the purchase still appears.
			RowSet billsRowSet = accessor.executeQuery(
					parent,
					null,
					"select TransactionID,KioskBingoGameBills.Created as 'Bill Inserted',KioskBingoGameBills.Closed " +
							"as 'Bill Stacked',KioskBingoGameBills.Denomination as 'Bill' from " +
							"KioskBingoGamePurchases left join KioskBingoGameBills ON KioskBingoGameBills.PurchaseID=KioskBingoGamePurchases.PurchaseID where KioskBingoGamePurchases.PurchaseID=?",
					purchaseID
			);
			writer.writeRowSet(true,
					billsRowSet,
					new FormatOption[]{
							FormatOption.TEXT,
							FormatOption.DATETIME_LONG,
							FormatOption.DATETIME_LONG,
							FormatOption.DOLLARS
					},
					new ColumnAggregator[]{
							null,
							null,
							null,
							ColumnAggregator.LONG_SUM,
					}
			);

			// change is null when the query returns NULL for Change. The dispenser section is
			// written only for a positive amount.
			if(change != null && change > 0) {
				//GET CASH DISPENSER TO FIGURE OUT CHANGE AMOUNT FOR GIVEN $$
				String deviceName = rowSet.getRow(0).getVARCHAR("Kiosk");
				Timestamp created = rowSet.getRow(0).getTIMESTAMP("Created");
				// The purchase is tied to its change by device and time only. This picks the
				// earliest dispenser transaction on the same kiosk created at or after the
				// purchase.
				String dispenserSql = "select top(1) T.*,Denomination1,Denomination2,Denomination3,Denomination4 " +
						"from CashDispenserTransactions AS T JOIN CashDispenserSessions ON CashDispenserSessions" +
						".SessionID=T.SessionID " +
						"where T.Created>=? AND CashDispenserSessions.DeviceName=? order by Created";
				RowSet changeRowSet = accessor.executeQuery(
						parent,
						"select CashDispenserTransactions JOIN  CashDispenserSessions ",
						dispenserSql,
						created, deviceName
				);

				writer.writeLine();
				// A dispenser transaction must have been found, since every value below is read
				// from row 0.
				Row changeRow = changeRowSet.getRow(0);

				long transactionID = changeRow.getBIGINT("TransactionID");
				Integer requested1 = changeRow.getNullableINTEGER("Requested1");
				Integer requested2 = changeRow.getNullableINTEGER("Requested2");
				Integer requested3 = changeRow.getNullableINTEGER("Requested3");
				Integer requested4 = changeRow.getNullableINTEGER("Requested4");

				StringBuilder sb = new StringBuilder("Dispenser: ");
				Timestamp ts = changeRow.getTIMESTAMP("Created");

				// Start and End are each added only when present, formatted in the service time
				// zone.
				if(ts != null) {
					sb.append("Start = " + FormattingUtils.formatAsLongLocalDateTime(ts.getTime(), service.getTimeZone()));
				}

				Timestamp ts1 = changeRow.getTIMESTAMP("Closed");
				if(ts1 != null) {
					sb.append(", ");
					sb.append("End = " + FormattingUtils.formatAsLongLocalDateTime(ts1.getTime(), service.getTimeZone()));
				}
				writer.writeTitle(sb.toString(), Alignment.LEFT);

				// These names label the array entries below by position, 11 per row.
				String[] columnNames = {
						"Bill",
						"Requested",
						"Completed",
						"Passed",
						"Dispensed",
						"Total Rejected",
						"Skews",
						"Abnormals",
						"Longs",
						"Shorts",
						"Doubles"
				};

				// There is one row per cassette, 1 to 4, and null counts stay null.
				ArrayList<Object[]> list = new ArrayList<>();

				// Division binds tighter than string concatenation, so the denomination is divided
				// before it is appended. 2000 becomes "$20", and integer division drops any
				// remainder, so 2550 becomes "$25".
				list.add(
						new Object[]{
								"$" + changeRow.getBIGINT("Denomination1") / 100,
								changeRow.getNullableINTEGER("Requested1"),
								changeRow.getNullableINTEGER("Completed1"),
								changeRow.getNullableINTEGER("Passed1"),
								changeRow.getNullableINTEGER("Dispensed1"),
								changeRow.getNullableINTEGER("TotalRejected1"),
								changeRow.getNullableINTEGER("Skews1"),
								changeRow.getNullableINTEGER("Abnormals1"),
								changeRow.getNullableINTEGER("Longs1"),
								changeRow.getNullableINTEGER("Shorts1"),
								changeRow.getNullableINTEGER("Doubles1"),
						}
				);
				list.add(
						new Object[]{
								"$" + changeRow.getBIGINT("Denomination2") / 100,
								changeRow.getNullableINTEGER("Requested2"),
								changeRow.getNullableINTEGER("Completed2"),
								changeRow.getNullableINTEGER("Passed2"),
								changeRow.getNullableINTEGER("Dispensed2"),
								changeRow.getNullableINTEGER("TotalRejected2"),
								changeRow.getNullableINTEGER("Skews2"),
								changeRow.getNullableINTEGER("Abnormals2"),
								changeRow.getNullableINTEGER("Longs2"),
								changeRow.getNullableINTEGER("Shorts2"),
								changeRow.getNullableINTEGER("Doubles2"),
						}
				);
				list.add(
						new Object[]{
								"$" + changeRow.getBIGINT("Denomination3") / 100,
								changeRow.getNullableINTEGER("Requested3"),
								changeRow.getNullableINTEGER("Completed3"),
								changeRow.getNullableINTEGER("Passed3"),
								changeRow.getNullableINTEGER("Dispensed3"),
								changeRow.getNullableINTEGER("TotalRejected3"),
								changeRow.getNullableINTEGER("Skews3"),
								changeRow.getNullableINTEGER("Abnormals3"),
								changeRow.getNullableINTEGER("Longs3"),
								changeRow.getNullableINTEGER("Shorts3"),
								changeRow.getNullableINTEGER("Doubles3"),
						}
				);
				list.add(
						new Object[]{
								"$" + changeRow.getBIGINT("Denomination4") / 100,
								changeRow.getNullableINTEGER("Requested4"),
								changeRow.getNullableINTEGER("Completed4"),
								changeRow.getNullableINTEGER("Passed4"),
								changeRow.getNullableINTEGER("Dispensed4"),
								changeRow.getNullableINTEGER("TotalRejected4"),
								changeRow.getNullableINTEGER("Skews4"),
								changeRow.getNullableINTEGER("Abnormals4"),
								changeRow.getNullableINTEGER("Longs4"),
								changeRow.getNullableINTEGER("Shorts4"),
								changeRow.getNullableINTEGER("Doubles4"),
						}
				);
				RowSet resultSet = new RowSet(columnNames, list);
				writer.writeRowSet(true, resultSet);
			}
			page.container().addInner(
					writer.getWebOutput()
			);
			return page;
		}
	}

	// Summarizes coupon purchases and dispenser withdrawals per kiosk over the range.
	@GET
	@Filters({SessionFilter.class})
	@AllowGroups
	public Element kioskSummary(
			Trace parent, @StateParam UserSession session, @QueryParam("range") String range
	) throws Throwable {
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Kiosk Summary Report";

		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		// Denomination is summed per kiosk over receipts created in [start, end), giving one row
		// per DeviceName.
		String sql = "SELECT DeviceName,SUM(Denomination) as Purchases FROM CouponPurchases JOIN CouponReceipts ON " +
				"CouponReceipts.ReceiptID=CouponPurchases.ReceiptID WHERE CouponReceipts.Created>=? AND " +
				"CouponReceipts.Created<? GROUP BY DeviceName";

		RowSet rowSet = service.getConnector()
				.executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);

		writer.writeLine();
		writer.writeTitle("Purchases", Alignment.LEFT);
		writer.writeRowSet(true,
				rowSet,
				new FormatOption[]{
						FormatOption.TEXT,
						FormatOption.DOLLARS,
				},
				new ColumnAggregator[]{
						ColumnAggregator.COUNT,
						ColumnAggregator.LONG_SUM,
				}
		);

		// Start is each session's opening cassette counts times their denominations, summed per
		// kiosk. Projected Count = Start - Withdrawals, Hard Count = Start - Dispensed, Variance =
		// Withdrawals - Dispensed. With Start 200000, Withdrawals 50000 and Dispensed 49000 that
		// gives 150000, 151000 and 1000. Withdrawals have kept cents subtracted, taken as 0 when
		// no KeptCents row exists. Only dispenser transactions with Closed set count as dispensed.
		// Kiosks with no withdrawals in the range drop out through the inner join to W.
		String withdrawalSQL = "SELECT S.DeviceName,S.Start as 'Starting Amount',S.Withdrawals,Start-Withdrawals as 'Projected Count',Start-Dispensed as 'Hard Count',Withdrawals-Dispensed as 'Variance' FROM (SELECT D.DeviceName" +
				",SUM(T.Dispensed) as Dispensed,SUM(OpenCassette1*Denomination1+OpenCassette2*Denomination2+OpenCassette3*Denomination3+OpenCassette4*Denomination4) as Start,SUM(W.Withdrawals) as Withdrawals FROM CashDispenserSessions AS D JOIN (SELECT DeviceName,SUM(Amount-ISNULL(KeptCents.Cents,0)) as Withdrawals FROM KioskWithdrawals LEFT JOIN KeptCents ON KeptCents.PlayerTransactionID=KioskWithdrawals.PlayerTransactionID WHERE Created>=? AND Created<? Group BY KioskWithdrawals.DeviceName) AS W ON W.DeviceName=D.DeviceName CROSS APPLY (SELECT SUM" +
				"(Amount) AS Dispensed FROM CashDispenserTransactions WHERE CashDispenserTransactions.SessionID=D.sessionID AND Closed IS NOT NULL) AS T WHERE D.Opened>=? AND D.Opened<? GROUP BY D.DeviceName) AS S";


		// The four parameters fill the placeholders in text order. The first pair bounds
		// KioskWithdrawals.Created and the second pair bounds the session Opened time.
		RowSet withdrawalRowSet = service.getConnector()
				.executeQuery(parent, "select: summary kiosk " +
						"withdrawal", withdrawalSQL, startTs, endTs, startTs, endTs);

		writer.writeLine();
		writer.writeTitle("Withdrawals", Alignment.LEFT);
		// Formats apply by position, and COUNT under DeviceName gives the number of kiosks.
		writer.writeRowSet(true,
				withdrawalRowSet,
				new FormatOption[]{
						FormatOption.TEXT,
						FormatOption.DOLLARS,
						FormatOption.DOLLARS,
						FormatOption.DOLLARS,
						FormatOption.DOLLARS,
						FormatOption.DOLLARS
				},
				new ColumnAggregator[]{
						ColumnAggregator.COUNT,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
				}
		);

		page.container().addInner(
				writer.getWebOutput()
		);

		return page;
	}

}
