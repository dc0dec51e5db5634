package com.beldara.copos;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.reporting.Alignment;
import com.beldara.common.reporting.ColumnAggregator;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.common.ui.CommonIcons;
import com.beldara.ui.FormattingUtils;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.DataTables.DataTableBootstrap4;
import org.ralledor.html.bootstrap4.InputCheckbox;
import org.ralledor.html.bootstrap4.InputNumber;
import org.ralledor.html.bootstrap4.InputText;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.ext.DateRange;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.bootstrap4.ext.ModalDocument;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.ext.InputHidden;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.remoting.ModalOption;
import org.ralledor.html.tags.form_get;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.h4;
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
import org.ralledor.http.server.annotations.POST;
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
	@Filters({SessionFilter.class}) @AllowGroups
	public void doExportPlayerActivities(Trace trace
		,@StateParam UserSession session
		,Context context
		,@QueryParam("range") String range
		) throws Throwable
	{
		String filename="Player Activities.csv";
		// The download header has to be added before anything is written to the output stream.
		context.getHttpServletResponse().addHeader("Content-Disposition","attachment;filename="+filename);
		PrintWriter writer=new PrintWriter(context.getHttpServletResponse().getOutputStream());		
		
		// The first CSV line is a title that holds the raw range text, ending in CRLF.
		writer.write("Player Activities "+range+"\r\n");

		DateRange dateRange=convertDateRange(range);
		Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs=new Timestamp(dateRange.endEpochMillis());

		OffsetDateTime startODT=OffsetDateTime.ofInstant(Instant.ofEpochMilli(startTs.getTime()),ZoneId.of("UTC"));
		OffsetDateTime endODT=OffsetDateTime.ofInstant(Instant.ofEpochMilli(endTs.getTime()),ZoneId.of("UTC"));

		OffsetDateTime gamingDayStartODT=Service.minusTime(startODT);
		OffsetDateTime gamingDayEndODT=Service.minusTime(endODT);
		// Going through toEpochSecond drops milliseconds, so 12:00:00.750 becomes 12:00:00.000
		// before the value reaches the query.
		Timestamp gamingDayStartTs=new Timestamp(gamingDayStartODT.toEpochSecond()*1000L);
		Timestamp gamingDayEndTs=new Timestamp(gamingDayEndODT.toEpochSecond()*1000L);

		// startOfDayOffset is read as minutes, with 0 passed as the default. For example, 360
		// moves the last-visit cutoff to 06:00 UTC on the day after the range end.
		long startOfDayOffset=TypeUtils.parseLong(service.getKeyValueStore().read(trace,"startOfDayOffset"),0L);
		
		// Last visit only counts sessions opened before the end of the range's final gaming day
		Timestamp lastDayTs=new Timestamp(endODT.plusDays(1).plusMinutes(startOfDayOffset).toEpochSecond()*1000L);
		
		// Inner joins drop players with no activity rows in the range or no unretired PIN, and a
		// player with several unretired PINs appears once per PIN. GamingDay is bounded
		// inclusively at both ends. For example, Wagered 500 and Won 420 give a Gaming Hold of 80.
		// The three placeholders are bound, in order, to the gaming-day start, the gaming-day end
		// and the last-visit cutoff.
		String playerActivitiesSql
		="SELECT PIN,PlayerDesignationValues.Name as Designation,FirstName,LastName,Address1,Address2,City,State,Zipcode"
		+",Wagered,Won,Wagered-Won as 'Gaming Hold',Deposits,Withdrawals,Deposits-Withdrawals as 'Cash Hold'"
		+", Last as 'Last Visit'"
		+" FROM Players"
		+" JOIN (SELECT PlayerAccountNumber,SUM(Wagered) as Wagered,SUM(Won) as Won,SUM(Deposits) as Deposits,SUM(Withdrawals) as Withdrawals FROM aggregates.dbo.PlayerActivities WHERE GamingDay>=? AND GamingDay<=? group by aggregates.dbo.PlayerActivities.PlayerAccountNumber ) AS A ON A.PlayerAccountNumber=Players.AccountNumber"
		+" JOIN PINs ON PINs.PlayerAccountNumber=Players.AccountNumber AND PIns.Retired IS NULL"
		+" LEFT JOIN PlayerDesignationValues ON PlayerDesignationValues.Value=Players.PlayerDesignationValue"
		+" CROSS APPLY (SELECT MAX(Opened) as Last FROM Sessions WITH (NOLOCK) WHERE Sessions.PlayerAccountNumber=Players.AccountNumber AND Opened<? ) as T"
		;
		RowSet rowSet=SqlUtils.executeQuery(trace,service.getConnector(),"select:exportPlayerActivities",playerActivitiesSql,gamingDayStartTs,gamingDayEndTs,lastDayTs);
		
		export(writer,rowSet);
	}
		
	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element aggregatePlayerActivities(Trace trace
			,@StateParam UserSession session
			,@QueryParam("range") String range
			,@QueryParam("PIN") String PIN
			) throws Throwable
	{		
		UserPage page=new UserPage(service,session,"Aggregate Player Activity ");
		

		form_get form;
		// The picker's range is submitted to doAggregatePlayerActivities, which does the actual
		// aggregation.
		page.container().addInner(form = new form_get().action("/report/doAggregatePlayerActivities"));
			
			Item actionBar=form.returnAddInner(buildActionBar());
	
			actionBar.returnAddInner(new Item()
				.addInner("Enter date range to aggregate player activities")
				.py(1)).px(2).bg(StyleColor.info).text(StyleColor.light)
			;
			DateRange dateRange=convertDateRange(range);
			Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
			Timestamp endTs=new Timestamp(dateRange.endEpochMillis());
			
			actionBar.addInner(buildReportDateRangePicker(page.head(),range,form));
			
			SubmitButton downloadButton=new SubmitButton();
				downloadButton
					.addInner("Aggregate")
					.color(StyleColor.success)
					.my(0)
					.ml(1)
					.mr(0)
					.pt(0)
					.pb(0)
				;
					
			actionBar.addInner(downloadButton);
		
		return page;
	}

	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element doAggregatePlayerActivities(Trace trace
			,@StateParam UserSession session
			,Context context
			,@QueryParam("range") String range
			) throws Throwable
	{		
		
		UserPage page=new UserPage(service,session,"Aggregate Player Activity ");

		PrintWriter writer=new PrintWriter(context.getHttpServletResponse().getOutputStream());		
		
		writer.write("Player Activities "+range+"\r\n");

		DateRange dateRange=convertDateRange(range);
		
		Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs=new Timestamp(dateRange.endEpochMillis());

		OffsetDateTime startODT=OffsetDateTime.ofInstant(Instant.ofEpochMilli(startTs.getTime()),ZoneId.of("UTC"));
		OffsetDateTime endODT=OffsetDateTime.ofInstant(Instant.ofEpochMilli(endTs.getTime()),ZoneId.of("UTC"));

		// try-with-resources closes the accessor even when one day's aggregation throws partway
		// through the loop.
		try(Accessor accessor=service.getConnector().openAccessor(trace))
		{
			// Both ends are inclusive: a range whose end is three days after its start makes four
			// aggregatePlayerActivities calls, all on one accessor. If the end is before the
			// start, nothing runs and the page still reports Done.
			for(OffsetDateTime odt=startODT;odt.compareTo(endODT)<=0;odt=odt.plusDays(1))
			{
				service.aggregatePlayerActivities(trace,accessor,odt);
			}
		}
		page.body().addInner(new Alert().addInner("Done"));
		
		return page;
	}
			
	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element activeGameTerminals(Trace trace
			,@StateParam UserSession session
			,@QueryParam("range") String range
			,@QueryParam("PIN") String PIN
			) throws Throwable
	{
		String name="Game Terminal Summary";
		
		UserPage page=new UserPage(service,session,name);

		form_get form;
		page.container().addInner(form = new form_get().action("#"));
			
			Item actionBar=form.returnAddInner(buildActionBar());
	
			DateTimeRange dateRange=convertDateTimeShort(range);
			Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
			Timestamp endTs=new Timestamp(dateRange.endEpochMillis());
			
			actionBar.addInner(buildDateTimeRangePicker(trace,page.head(),range,form));
			
			actionBar.addInner(getDownloadPrintItem());
		
			// Multiplying by 100.0 makes the payout a decimal. For example, Won 9000 over Wagered
			// 10000 gives 90.0.
			String sql="SELECT Vendor,COUNT(DISTINCT GameTerminal) as 'Count', COUNT(*) as 'Game Plays',SUM(CashableCashWagered) as 'Wagered',SUM(CashableCashWon) as 'Won',SUM(CashableCashWagered)-SUM(CashableCashWon) as 'Hold',(SUM(CashableCashWagered)-SUM(CashableCashWon))/COUNT(DISTINCT GameTerminal) as 'Hold Per Game Terminal',(SUM(CashableCashWon)*100.0)/SUM(CashableCashWagered) as 'Payout %'";
			
			// LEFT JOIN keeps sessions that have no game plays, so they still count toward the
			// vendor's terminals.
			sql+="      FROM Sessions LEFT JOIN GamePlays ON GamePlays.SessionID=Sessions.SessionID";
			// The range is half-open: Opened equal to the end time is excluded.
			sql+=" WHERE Opened>=? AND Opened<? GROUP BY Vendor";
			
				RowSet rowSet=service.getConnector().executeQuery(trace,"select:"+name,sql,startTs,endTs);
		
			ReportWriter writer=session.newReportWriter(false,name,null);
			
			// Both arrays follow the eight SELECT columns in order. The per-terminal hold and
			// payout percentage are ratios, so they get no column total.
			writer.writeRowSet(true,rowSet, new FormatOption[] {FormatOption.TEXT,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.FLOAT_2},new ColumnAggregator[] {null,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,null,null});
			
			page.container().addInner(writer.getWebOutput());
			
		return page;
	}
		
		
	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element manageKiosks(Trace trace
			,@StateParam UserSession session
			,@QueryParam("deviceName") String selectedDeviceName
			) throws Throwable
	{
		String name="Kiosks";
		
		UserPage page=new UserPage(service,session,name);
		
		
		String sql="SELECT * FROM Kiosks";
		RowSet rowSet=SqlUtils.executeQuery(trace,service.getConnector(),null,sql);


		DataTableOptions options=new DataTableOptions();
		options.lengthMenu(25,50,100);
		DataTableBootstrap4 table=new DataTableBootstrap4(options);
		Style style=new Style();
		style.text_align(text_align.right);
		// The trailing null header is the unlabelled column that holds each row's edit button,
		// which makes five cells per row.
		table.setHeaderWithBlankColumnsNotOrderable("DeviceName","Created","Location","Active",null);
		
		Row selectedRow=null;
			
		for(Row row : rowSet.rows())
		{
			TableRow tr=new TableRow();
			
			String deviceName=row.getVARCHAR("DeviceName");
			// When no deviceName is given, equals never matches, so no row is selected and no edit
			// modal is built.
			if(deviceName.equals(selectedDeviceName))
			{
				selectedRow=row;
			}
			
			tr.add(deviceName);
			tr.add(FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Created").getTime(),service.getTimeZone()));
			tr.add(row.getVARCHAR("Location"));
			EntityStatus status=EntityStatus.fromValue(row.getSMALLINT("StatusValue"));
			// Only ACTIVE shows as checked; every other status shows unchecked.
			tr.add(status==EntityStatus.ACTIVE?CommonIcons.CHECKED.getHtmlValue():CommonIcons.UNCHECKED.getHtmlValue());

			// The button reloads this page with deviceName set, which makes the edit modal open
			// for that kiosk.
			tr.add(((Button)new Button().addInner("...").color(StyleColor.light)).onclick(HtmlUtils.js_location(new PathAndQuery("/report/manageKiosks").addQuery("deviceName", deviceName))));
			
			table.addRow(tr);
		}
		
		CardDocument card=page.container().returnAddInner(createCardDocument("Kiosks",80));
		card.body().addInner(table);
		
		if(selectedRow!=null)
		{
			form_post form=page.body().returnAddInner(new form_post().action("/report/editKiosks"));
			// The modal has no device-name input, so this hidden field is what tells editKiosks
			// which row to update.
			form.addInner(new InputHidden("deviceName",selectedDeviceName));
			ModalDocument modal=form.returnAddInner(new ModalDocument(DeviceClass.lg));
			modal.header().bg(StyleColor.warning).addInner(new h4().addInner("Edit: "+selectedDeviceName));
					
			EntityStatus status=EntityStatus.fromValue(selectedRow.getSMALLINT("StatusValue"));
				
			KeyValueForm keyValueForm=new KeyValueForm();
			keyValueForm.add("Location",new InputText().name("location").w(100).value(selectedRow.getVARCHAR("Location")));
			keyValueForm.add("PIN Pad COM Port",new InputNumber().name("PINPadComPort").w(25).value(selectedRow.getNullableINTEGER("PINPadComPort")));
			keyValueForm.add("Indicator COM PORT",new InputNumber().name("IndicatorComPort").w(25).value(selectedRow.getNullableINTEGER("IndicatorComPort")));
			keyValueForm.add("Bill Acceptor COM PORT",new InputNumber().name("BAComPort").w(25).value(selectedRow.getNullableINTEGER("BAComPort")));
			keyValueForm.add("Bill Acceptor Currency",new InputText().name("BACurrency").w(25).value(selectedRow.getVARCHAR("BACurrency")));
			keyValueForm.add("Cash Dispenser Unit COM PORT",new InputNumber().name("CDUComPort").w(25).value(selectedRow.getNullableINTEGER("CDUComPort")));
			keyValueForm.add("Receipt Printer COM PORT",new InputNumber().name("ReceiptPrinterComPort").w(25).value(selectedRow.getNullableINTEGER("ReceiptPrinterComPort")));

			// editKiosks writes ACTIVE when this box is checked and OFFLINE otherwise. A kiosk in
			// any other status therefore becomes one of those two once saved.
			keyValueForm.add("Status",((InputCheckbox)new InputCheckbox().checked(status==EntityStatus.ACTIVE).mt(0)).name("status"));
			
			modal.body().addInner(keyValueForm);
			modal.footer().addInner(new SubmitButton("Submit").w(100).color(StyleColor.success));
			
			// The modal opens as soon as the page loads, so picking a kiosk goes straight to
			// editing.
			page.body().onload(modal.js_option(ModalOption.show));
		}
		return page;
	
	}

	@POST
	@Filters({SessionFilter.class})  @AllowGroups
	public Element editKiosks(Trace trace
			,@StateParam UserSession session
			,@QueryParam("deviceName") String deviceName
			,@QueryParam("PINPadComPort") Integer PINPadComPort
			,@QueryParam("IndicatorComPort") Integer IndicatorComPort
			,@QueryParam("BAComPort") Integer BAComPort
			,@QueryParam("BACurrency") String BACurrency
			,@QueryParam("CDUComPort") Integer CDUComPort
			,@QueryParam("ReceiptPrinterComPort") Integer ReceiptPrinterComPort
			,@QueryParam("location") String location
			,@QueryParam("status") boolean status
			) throws Throwable
	{
		// The arguments follow the placeholder order, with DeviceName last for the WHERE clause.
		SqlUtils.executeUpdate(trace,service.getConnector(),null
			, "UPDATE Kiosks SET PINPadComPort=?,IndicatorComPort=?,BAComPort=?,BACurrency=?,CDUComPort=?,ReceiptPrinterComPort=?,Location=?,StatusValue=?"
				+" WHERE DeviceName=?"
			,PINPadComPort,IndicatorComPort,BAComPort,BACurrency,CDUComPort,ReceiptPrinterComPort,location
			,status?EntityStatus.ACTIVE.getValue():EntityStatus.OFFLINE.getValue(),deviceName
			);

		
		// A null deviceName redraws the list without reopening the modal.
		return manageKiosks(trace, session, null);
	}
	
	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element viewKioskDispensers(Trace trace
			,@StateParam UserSession session
			,@QueryParam("deviceName") String selectedDeviceName
			,@QueryParam("range") String range
			) throws Throwable
	{
			
		DateTimeRange dateRange=convertDateTimeShort(range);
		Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs=new Timestamp(dateRange.endEpochMillis());

		String name="Kiosk Dispensers";
		// Dispensed sums denomination times the cassette drop for each cassette. For example, a
		// denomination of 20 going from 100 to 60 notes adds 800. The inner join on the opening
		// user drops sessions without a matching user. The left join keeps sessions that have no
		// closing user yet.
		String sql="SELECT Kiosks.DeviceName as Kiosk,CashDispenserSessions.Opened,O.[User] as 'Open User',CashDispenserSessions.Closed,C.[User] as 'Close User',Denomination1*(OpenCassette1-Cassette1)+Denomination2*(OpenCassette2-Cassette2)+Denomination3*(OpenCassette3-Cassette3)+Denomination4*(OpenCassette4-Cassette4) as Dispensed"
			+",Denomination1 AS Den1,Denomination2 AS Den2,Denomination3 AS Den3,Denomination4 AS Den4"
			+",OpenCassette1-Cassette1 AS 'Disp1',OpenCassette2-Cassette2 AS 'Disp2',OpenCassette3-Cassette3 AS 'Disp3',OpenCassette4-Cassette4 AS 'Disp4'"
			+",Rejected1 as 'Rej1',Rejected2 as 'Rej2',Rejected3 as 'Rej3',Rejected4 as 'Rej4'"
			+",Cassette1 AS 'Rem1',Cassette2 AS 'Rem2',Cassette3 AS 'Rem3',Cassette4 AS 'Rem4'"
			+" FROM CashDispenserSessions"
			+" JOIN Kiosks ON CashDispenserSessions.DeviceName=Kiosks.DeviceName"
			+" JOIN Users AS O ON O.ID=OpenUserID"
			+" LEFT JOIN Users AS C ON C.ID=CloseUserID"
			+" WHERE CashDispenserSessions.Opened>=? AND CashDispenserSessions.Opened<?"
			;
		
		UserPage page=new UserPage(service,session,name);

		form_get form;
		page.container().addInner(form = new form_get().action("#"));
			
			Item actionBar=form.returnAddInner(buildActionBar());
	
			
			actionBar.addInner(buildDateTimeRangePicker(trace,page.head(),range,form));
			

			actionBar.addInner(getDownloadPrintItem());
		
			RowSet rowSet=service.getConnector().executeQuery(trace,null,sql,startTs,endTs);
		
			ReportWriter writer=session.newReportWriter(true,name,null);
			
			
			// The aggregator array has 22 entries, one per column. COUNT on Kiosk gives the number
			// of sessions, and the denominations are left unsummed because a total of
			// denominations has no meaning.
			writer.writeRowSet(true,rowSet, new FormatOption[] {FormatOption.TEXT,FormatOption.DATETIME_SHORT,FormatOption.TEXT,FormatOption.DATETIME_SHORT,FormatOption.TEXT, FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.NUMBER},new ColumnAggregator[] {ColumnAggregator.COUNT,null,null,null,null,ColumnAggregator.LONG_SUM,null,null,null,null,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM});
			
			// This legend explains the abbreviated column headers.
			writer.writeLine("Den=Denomination, Disp=Dispensed, Rej=Rejected, Rem=Remaining",Alignment.LEFT);
			
			page.container().addInner(writer.getWebOutput());
			
		return page;
	
	}

}
