package com.beldara.copos;

import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.reporting.ColumnAggregator;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.ui.FormattingUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.ext.DateRange;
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
import org.ralledor.utils.FileUtils;
import org.ralledor.utils.TypeUtils;

/**
 * Report pages for cashier and player transactions. Each handler builds a page with a GET form
 * whose action bar holds the range picker and the download/print controls. It runs a query bounded
 * by the chosen range and renders the result through a ReportWriter. The format and aggregator
 * arrays passed to writeRowSet are positional: entry n applies to result column n. Keep them in
 * step with the SELECT list whenever columns are added, removed or reordered.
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

    // Cashier session report driven by cashier2.sql. The file is read from disk on every request,
    // so edits to it apply to the next request. Its two parameters are bound as the start of the
    // range, then the end.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element cashierSessions2(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        final String pageTitle = "Cashier Session Report";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        final DateTimeRange dateRange = convertDateTimeShort(range);
        final Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
        final Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
        actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());
         
        String sqlFile = "./resources/cashier2.sql";
        final String sql = FileUtils.readTextFile(sqlFile);
        
        final RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + pageTitle, sql, startTs, endTs);
        final ReportWriter writer = session.newReportWriter(true, pageTitle, range);
        // Thirteen entries here and thirteen in the aggregator array below, describing the columns
        // of cashier2.sql in order.
        FormatOption[] formatOptions = new FormatOption[] {FormatOption.TEXT, FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DATETIME_SHORT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS};
        ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, null, null, null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM};
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());

        return page;
      }
    
    // Session report from cashier.sql, plus a receipt-printer rendering of the same rows. The
    // receipt reads columns by name, so it depends on the aliases Session ID, Cashier, Cash
    // Drawer, Opened, Closed, Purchase Deposits, Cashout Withdrawals and Closer.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element cashierSessions(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        final String pageTitle = "Cashier Session Report";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        final DateTimeRange dateRange = convertDateTimeShort(range);
        final Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
        final Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
        actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());
         
        String sqlFile = "./resources/cashier.sql";
        final String sql = FileUtils.readTextFile(sqlFile);
        
        final RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + pageTitle, sql, startTs, endTs);
        final ReportWriter writer = session.newReportWriter(true, pageTitle, range);
        // Eight columns: three text columns, Opened and Closed, then three dollar amounts. Only
        // the amounts are summed, and COUNT on the first column gives the number of sessions.
        FormatOption[] formatOptions = new FormatOption[] {FormatOption.TEXT, FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.DATETIME_SHORT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS};
        ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, null, null, null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM};
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());
        
        ReceiptPrinter printer = new ReceiptPrinter(session);
        printer.printAction("Cashier Sessions");
        printer.printLeftRight("Report Range", FormattingUtils.formatAsShortLocalDateTime(startTs.getTime(),service.getTimeZone()) + "-" + FormattingUtils.formatAsShortLocalDateTime(endTs.getTime(), service.getTimeZone()));
        printer.printLine();
        // Running totals for the receipt footer, held as long to match the BIGINT columns they
        // sum.
        long totalDeposits = 0;
        long totalWithdrawals = 0;
        long totalCloser = 0;
        for(Row row : rowSet.rows())
          {
            printer.printLeftRight("Session ID", row.getBIGINT("Session ID"));
            printer.printLeftRight("Cashier",row.getVARCHAR("Cashier"));
            printer.printLeftRight("Cash Drawer",row.getVARCHAR("Cash Drawer"));
            printer.printLeftRight("Opened", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Opened").getTime(), service.getTimeZone()));
            printer.printLeftRight("Closed", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Closed").getTime(), service.getTimeZone()));
            // Purchase Deposits may be NULL and then counts as 0. The other two amounts are read
            // as non-null BIGINT.
            long deposits = TypeUtils.replaceIfNull(row.getNullableBIGINT("Purchase Deposits"), 0L);
            long withdrawals = row.getBIGINT("Cashout Withdrawals");
            long closer = row.getBIGINT("Closer");
            totalDeposits += deposits;
            totalWithdrawals += withdrawals;
            totalCloser += closer;
            printer.printLeftRight("Purchase Deposits", FormattingUtils.formatCash(deposits));
            printer.printLeftRight("Cashout Withdrawals", FormattingUtils.formatCash(withdrawals));
            printer.printLeftRight("Closer", FormattingUtils.formatCash(closer));
            printer.printLine();
          }
        printer.printLeftRight("Report Range", FormattingUtils.formatAsShortLocalDateTime(startTs.getTime(),service.getTimeZone()) + "-" + FormattingUtils.formatAsShortLocalDateTime(endTs.getTime(), service.getTimeZone()));
        printer.printLeftRight("Total Deposits", FormattingUtils.formatCash(totalDeposits));
        printer.printLeftRight("Total Withdrawals", FormattingUtils.formatCash(totalWithdrawals));
        printer.printLeftRight("Total Closer", FormattingUtils.formatCash(totalCloser));
        // The returned script becomes the print button's click handler, so the receipt built above
        // is sent only when the button is pressed.
        String action = printer.getPrintFunction(0);
        String html = "Print to Receipt Printer";
        
        Button printButton = new Button().addInner(html).color(StyleColor.success).my(0).ml(1).mr(0).pt(1).pb(0);
        printButton.onclick(action);
        actionBar.addInner(printButton);
        return page;
      }

    // Per-cashier totals of cash drawer movement. Each amount row contributes Count ×
    // Denomination. Type 0 is summed as deposits, type 1 as withdrawals, and Hold is deposits
    // minus withdrawals. Example: 3 × 2000 deposited and 1 × 500 withdrawn gives Deposits 6000,
    // Withdrawals 500, Hold 5500. The range is half-open: start inclusive, end exclusive. Rows are
    // grouped by user name, so users sharing a name fall into one row.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element cashierTransactions(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        final String pageTitle = "Cashier Transaction Summary";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        final DateTimeRange dateRange = convertDateTimeShort(range);
        final Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
        final Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
        actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());
        String sql = "SELECT Users.[User] as 'Cashier',SUM(CASE WHEN TransactionTypeValue=0 THEN CashDrawerTransactionAmounts.Count*CashDrawerTransactionAmounts.Denomination ELSE 0 END) as 'Deposits',SUM(CASE WHEN TransactionTypeValue=1 THEN CashDrawerTransactionAmounts.Count*CashDrawerTransactionAmounts.Denomination ELSE 0 END) as 'Withdrawals',SUM(CASE WHEN TransactionTypeValue=0 THEN CashDrawerTransactionAmounts.Count*CashDrawerTransactionAmounts.Denomination ELSE 0 END)-SUM(CASE WHEN TransactionTypeValue=1 THEN CashDrawerTransactionAmounts.Count*CashDrawerTransactionAmounts.Denomination ELSE 0 END) as 'Hold'  FROM CashDrawerTransactions JOIN CashDrawerTransactionAmounts ON CashDrawerTransactionAmounts.TransactionID=CashDrawerTransactions.ID  JOIN CashDrawerSessions ON CashDrawerSessions.ID=CashDrawerTransactions.CashDrawerSessionID  JOIN Users ON Users.ID=CashDrawerSessions.CashierID WHERE CashdrawerTransactions.Created>=? AND CashdrawerTransactions.Created<? GROUP BY Users.[User]";
        final RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + pageTitle, sql, startTs, endTs);
        final ReportWriter writer = session.newReportWriter(true, pageTitle, range);
        final FormatOption[] formatOptions = new FormatOption[] {FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS};
        final ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM};
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());       

        return page;
      }

    // Purchases in the range that did not come from a kiosk (KioskDeviceName IS NULL). Only
    // players with an unretired PIN appear. The LEFT JOINs keep rows that have no cashier or no
    // product type name. Bingo and Skills hold the amount only for product type 0 and 1
    // respectively and are NULL otherwise, so their sums split the total by product. NOLOCK reads
    // without shared locks, so figures may include uncommitted rows.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element purchases(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        final DateTimeRange dateRange = convertDateTimeShort(range);
        final Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
        final Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

        final String pageTitle = "Purchases Report";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());
        String sql = "SELECT PIN,PlayerTransactions.Created,CashableCash as 'Points',ProductTypeValues.Name as 'Type',CASE WHEN PlayerTransactions.ProductTypeValue=0 THEN CashableCash END as 'Bingo',CASE WHEN PlayerTransactions.ProductTypeValue=1 THEN CashableCash END as 'Skills',CashableCash as 'Amount',Users.[User] as 'Cashier' FROM PlayerTransactions WITH (NOLOCK) JOIN PINs WITH (NOLOCK) ON PINs.PlayerAccountNumber=PlayerTransactions.PlayerAccountNumber AND PINs.Retired IS NULL LEFT JOIN Users WITH (NOLOCK) ON Users.ID=PlayerTransactions.CashierID LEFT JOIN ProductTypeValues WITH (NOLOCK) ON ProductTypeValues.Value=PlayerTransactions.ProductTypeValue WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<? AND PlayerTransactions.KioskDeviceName IS NULL";
        // Arguments follow the placeholders: transaction type, then start and end.
        final RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + pageTitle, sql, PlayerTransactionType.Purchase.getValue(), startTs, endTs);
        final ReportWriter writer = session.newReportWriter(false, pageTitle, range);
        final FormatOption[] formatOptions = new FormatOption[] {FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.NUMBER, FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.TEXT};
        final ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, null, ColumnAggregator.LONG_SUM, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null};
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());
        return page;
      }
    
    // One row per gaming day with counts and amounts by transaction type. Unlike the other
    // reports, a missing range falls back to getDefaultRange, and the range is a date range rather
    // than a date-time range.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element dailyTransactionSummaries(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        if (range == null)
          {
            range = getDefaultRange();
          }
        final DateRange dateRange = convertDateRange(range);
        final String pageTitle = "Daily Transaction Summaries";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        actionBar.addInner(buildReportDateRangePicker(page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());

        // Consecutive entries bound each day: day i covers [days[i], days[i+1]). So n boundaries
        // yield n−1 rows, and fewer than two yield an empty report.
        final List<Timestamp> days = computeDays(parent, dateRange);

        final ArrayList<Object[]> rows = new ArrayList<>();

        final String changeKeptSql = "SELECT Sum(Cents) as Kept FROM KeptCents JOIN PlayerTransactions ON KeptCents.PlayerTransactionID=PlayerTransactions.ID WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        final String purchasesSql = "SELECT COUNT(*) as Count,Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE (PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=?) AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        final String withDrawalsSql = "SELECT COUNT(*) as Count,Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE (PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=?) AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        final String voidWithDrawalsSql = "SELECT COUNT(*) as Count,Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        final String voidPurchasesSql = "SELECT COUNT(*) as Count,Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        // One accessor serves every query for every day and is closed once the loop ends.
        try (Accessor accessor = service.getConnector().openAccessor(parent))
          {
            for (int i = 0; i < days.size() - 1; i++)
              {
                int j = 0;
                // Eleven cells, filled in the order of columnNames, formatOptions and aggregators
                // below; j advances once per cell.
                Object[] row = new Object[11];
                Long purchasesAmount = null;
                Long withdrawAmount = null;
                Long voidPurchasesAmount = null;
                Long voidWithdrawalsAmount = null;
                row[j++] = days.get(i);
                // The purchases query counts both Purchase and VoidedPurchase types. The
                // withdrawals query follows the same pattern with its two types.
                Row purchases = SqlUtils.executeQueryOne(parent, accessor, null, purchasesSql, PlayerTransactionType.Purchase.getValue(), PlayerTransactionType.VoidedPurchase.getValue(), days.get(i), days.get(i + 1));
                row[j++] = purchases.getINTEGER("Count");
                // SUM over no matching rows yields NULL. It is replaced by 0 so the hold
                // arithmetic below never unboxes null. COUNT(*) already returns 0.
                row[j++] = purchasesAmount = TypeUtils.replaceIfNull(purchases.getNullableBIGINT("Amount"),0L);
                Row withdrawals = SqlUtils.executeQueryOne(parent, accessor, null, withDrawalsSql, PlayerTransactionType.Withdrawal.getValue(), PlayerTransactionType.VoidedWithdrawal.getValue(), days.get(i), days.get(i + 1));
                row[j++] = withdrawals.getINTEGER("Count");
                row[j++] = withdrawAmount = TypeUtils.replaceIfNull(withdrawals.getNullableBIGINT("Amount"),0L);
                Row voidPurchases = SqlUtils.executeQueryOne(parent, accessor, null, voidPurchasesSql,  PlayerTransactionType.VoidedPurchase.getValue(), days.get(i), days.get(i + 1));
                row[j++] = voidPurchases.getINTEGER("Count");
                row[j++] = voidPurchasesAmount = TypeUtils.replaceIfNull(voidPurchases.getNullableBIGINT("Amount"),0L);
                Row voidWithdrawals = SqlUtils.executeQueryOne(parent, accessor, null, voidWithDrawalsSql, PlayerTransactionType.VoidWithdrawal.getValue(), days.get(i), days.get(i + 1));
                row[j++] = voidWithdrawals.getINTEGER("Count");
                row[j++] = voidWithdrawalsAmount = TypeUtils.replaceIfNull(voidWithdrawals.getNullableBIGINT("Amount"),0L);
                // Cashdrawer hold is purchases minus withdrawals minus void purchases plus void
                // withdrawals. Example: 10000 − 4000 − 500 + 200 = 5700.
                row[j++] = purchasesAmount - withdrawAmount - voidPurchasesAmount + voidWithdrawalsAmount;
                // Change kept is summed only over Withdrawal transactions in the same day window.
                Row changeKept = SqlUtils.executeQueryOne(parent, accessor, null, changeKeptSql, PlayerTransactionType.Withdrawal.getValue(), days.get(i), days.get(i + 1));
                row[j++] = TypeUtils.replaceIfNull(changeKept.getNullableBIGINT("Kept"),0L);
                rows.add(row);
              }
          }

        // Display names, index for index with the cells of each row.
        final String[] columnNames = new String[] {"Gaming Day", "Purchases", "Purchase Amount", "With drawals", "Withdrawn Amount", "Void Purchases", "Void Purchase Amount", "Void Withdawals", "Void Withdawal Amount", "Cashdrawer Hold", "Change Kept"};
        final RowSet rowSet = new RowSet(columnNames, rows);
        final ReportWriter writer = session.newReportWriter(true, pageTitle, range);

        final FormatOption[] formatOptions = new FormatOption[] {FormatOption.DATE, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.NUMBER, FormatOption.DOLLARS,
        FormatOption.NUMBER, FormatOption.DOLLARS,FormatOption.NUMBER, FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.DOLLARS};

        // Every column, the date included, has an aggregator. COUNT on the first column gives the
        // number of days.
        final ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, 
            ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM};
        
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());
        return page;
      }

  
  }
