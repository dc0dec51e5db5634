package com.beldara.copos;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.reporting.ColumnAggregator;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.common.ui.CommonIcons;
import com.beldara.messaging.pos.PlayerState;
import com.beldara.ui.FormattingUtils;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import org.ralledor.html.attributes.Size;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.unit;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.LinkButton;
import org.ralledor.html.bootstrap4.Table;
import org.ralledor.html.bootstrap4.TableHeading;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.Font;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.ext.meta_refresh;
import org.ralledor.html.tags.form_get;
import org.ralledor.html.tags.th;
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
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.NetUtils;
import org.ralledor.utils.TypeUtils;

@Path("/report/#")
@Filters({})
@ContentDecoders({ GzipContentDecoder.class })
@ContentEncoders({ GzipContentEncoder.class })
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
public class ReportController
{
  private final Service service;
  private final int infoPageRefreshInterval;

  private final HashMap<String, Integer> refreshStates = new HashMap<>();

  boolean activeTournamentLeaderboard = true;

  @GET
  @AllowGroups
  public Element skillGameLeaderboard(Trace parent, Context context) throws Throwable
  {
    // Each refresh from the same client rotates to the next active tournament.
    String remote = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
    Integer refreshState = refreshStates.get(remote);
    if (refreshState == null)
      refreshState = 0;
    refreshStates.put(remote, refreshState + 1);

    long startOfDayOffset = TypeUtils.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
    long offsetSeconds = service.getCurrentTimeZoneOffset().getTotalSeconds();
    Timestamp nowTs = SqlUtils.now();
    OffsetDateTime nowODT = OffsetDateTime.ofInstant(Instant.ofEpochMilli(nowTs.getTime()), ZoneOffset.UTC);

    OffsetDateTime nowGDT = nowODT.plusSeconds(offsetSeconds).minusMinutes(startOfDayOffset);
    OffsetDateTime thisDayGDT = OffsetDateTime.of(nowGDT.toLocalDate(), LocalTime.MIDNIGHT, ZoneOffset.UTC);
    int dayOfWeek = thisDayGDT.getDayOfWeek().getValue();
    int dayOfMonth = thisDayGDT.getDayOfMonth();

    OffsetDateTime thisWeekGDT = thisDayGDT.minusDays(dayOfWeek - 1);
    OffsetDateTime thisMonthGDT = thisDayGDT.minusDays(dayOfMonth - 1);

    OffsetDateTime thisDay = thisDayGDT.minusSeconds(offsetSeconds).plusMinutes(startOfDayOffset);
    OffsetDateTime thisWeek = thisWeekGDT.minusSeconds(offsetSeconds).plusMinutes(startOfDayOffset);
    OffsetDateTime thisMonth = thisMonthGDT.minusSeconds(offsetSeconds).plusMinutes(startOfDayOffset);

    Timestamp thisDayTs = new Timestamp(thisDay.toEpochSecond() * 1000);
    new Timestamp(thisWeek.toEpochSecond() * 1000);
    new Timestamp(thisMonth.toEpochSecond() * 1000);
    Timestamp lastDayTs = new Timestamp(thisDay.minusDays(1).toEpochSecond() * 1000);
    Timestamp twoDaysAgoTs = new Timestamp(thisDay.minusDays(2).toEpochSecond() * 1000);

    InfoPage page = new InfoPage();

    int nonEmptyRows = 0;
    Timestamp endTs = new Timestamp(System.currentTimeMillis() - 24 * 60 * 60 * 1000);

    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      RowSet games = accessor.executeQuery(parent, null, "SELECT * FROM CouponTournaments WHERE Ended IS NULL AND [End]>?", endTs);
      if (games.rows().length > 0)
      {
        Row game = games.getRow(refreshState % games.rows().length);

        long gameID = game.getBIGINT("TournamentID");

        Item title = page.body().returnAddInner(new Item()).d_flex().justify_content(Justify.center);
        ((Item) title.addInner(game.getVARCHAR("Name") + " Leaderboard").style(new Style().font_size(new Size(4, unit.em))).my(4)).font(Font.weight_bold);

        if (!activeTournamentLeaderboard)
        {
          TableHeading th = new TableHeading().color(StyleColor.primary).style(new Style().font_size(new Size(2, unit.em))).my(4)
              .font(Font.weight_bold);
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Rank")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Daily")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Yesterday")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Two Days Ago")).text(TextAlign.center)));

          Table table = new Table(th);

          table.striped();
          table.bordered();

          String sql = "SELECT Players.FirstName,Players.LastName,PIN,Score FROM Players JOIN (SELECT TOP (10) ActivityPlays.PlayerAccountNumber,PIN,Score FROM ActivityPlays JOIN Players ON Players.AccountNumber=ActivityPlays.PlayerAccountNumber JOIN PINs on PINs.PlayerAccountNumber=Players.AccountNumber WHERE ProductTypeValue=? AND GameID=? AND ActivityPlays.Recorded>=? AND ActivityPlays.Recorded<? ORDER BY Score DESC) AS S ON S.PlayerAccountNumber=Players.AccountNumber WHERE PlayerStateValue=?";

          RowSet dailyRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), gameID, thisDayTs, nowTs, PlayerState.Active.getValue());
          RowSet weeklyRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), gameID, lastDayTs, thisDayTs, PlayerState.Active.getValue());
          RowSet montlyRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), gameID, twoDaysAgoTs, lastDayTs,
              PlayerState.Active.getValue());

          for (int i = 0; i < 10; i++)
          {
            TableRow tr = new TableRow();
            ((TableRow) tr.style(new Style().font_size(new Size(1.5, unit.em)))).my(2);

            Item span = new Item().addInner(i + 1).pr(4).text(TextAlign.center);
            tr.add(span);

            boolean empty = true;

            if (i < dailyRowSet.size())
            {
              empty = false;
              Row row = dailyRowSet.getRow(i);
              addRowToLeaderboard(tr, row);
            }
            else
              tr.add("");

            if (i < weeklyRowSet.size())
            {
              empty = false;
              Row row = weeklyRowSet.getRow(i);
              addRowToLeaderboard(tr, row);
            }
            else
              tr.add("");

            if (i < montlyRowSet.size())
            {
              empty = false;
              Row row = montlyRowSet.getRow(i);
              addRowToLeaderboard(tr, row);
            }
            else
              tr.add("");

            if (empty)
              break;

            nonEmptyRows++;

            table.addRow(tr);

          }
          Item tableContent = page.body().returnAddInner(new Item());
          ((Item) tableContent.d_flex().justify_content(Justify.center)).px(4);
          tableContent.addInner(table);
        }
        else
        {
          String sql = "SELECT TOP (10) Players.FirstName,Players.LastName,PIN,Score,Recorded FROM ActivityPlays JOIN Players ON Players.AccountNumber=ActivityPlays.PlayerAccountNumber JOIN PINs on PINs.PlayerAccountNumber=Players.AccountNumber JOIN CouponTournaments ON CouponTournaments.TournamentID=ActivityPlays.GameID WHERE ActivityPlays.Created>=Coupontournaments.Start AND ProductTypeValue=? AND GameID=? AND CouponTournaments.Ended IS NULL ORDER BY Score DESC";

          RowSet playersRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), gameID);

          TableHeading th = new TableHeading().color(StyleColor.primary).style(new Style().font_size(new Size(2, unit.em))).my(4)
              .font(Font.weight_bold);
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Rank")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Name")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("PIN")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Score")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Timestamp")).text(TextAlign.center)));

          Table table = new Table(th);

          table.striped();
          table.bordered();

          for (int i = 0; i < playersRowSet.size(); i++)
          {
            TableRow tr = new TableRow();
            ((TableRow) tr.style(new Style().font_size(new Size(1.5, unit.em)))).my(2);

            Item span = new Item().addInner(i + 1).pr(4).text(TextAlign.center);
            tr.add(span);

            Row row = playersRowSet.getRow(i);

            Integer score = row.getNullableINTEGER("Score");
            if (score != null)
            {
              String first = row.getVARCHAR("FirstName");
              String last = row.getVARCHAR("LastName");
              String timeStamp = FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Recorded").getTime(), service.getTimeZone());

              StringBuilder sb = new StringBuilder();
              if (first != null && first.length() > 0)
                sb.append(first);

              if (last != null && last.length() > 0)
              {
                if (sb.length() > 0)
                  sb.append(" ");

                sb.append(last);
              }

              if (sb.length() > 2)
                sb.append(" ");
              else
                sb = new StringBuilder();

              Item name = new Item().addInner(sb.toString()).text(TextAlign.left).w(75);
              Item PIN = new Item().addInner(Service.buildPartialPIN(row.getVARCHAR("PIN")));
              Item scoreItem = new Item().addInner(FormattingUtils.formatThousands(row.getINTEGER("Score"))).pl(24).text(TextAlign.right);
              Item timestampItem = new Item().addInner(timeStamp).pl(24).text(TextAlign.center);

              tr.add(name, PIN, scoreItem, timestampItem);

              table.addRow(tr);

              nonEmptyRows++;
            }
          }

          Item tableContent = page.body().returnAddInner(new Item());
          ((Item) tableContent.d_flex().justify_content(Justify.center)).px(4);
          tableContent.addInner(table);
        }
      }
      else
      {
        Item tableContent = page.body().returnAddInner(new Item());
        ((Item) tableContent.d_flex().justify_content(Justify.center).px(4).py(5).style(new Style().font_size(new Size(4, unit.em)))).my(4).font(Font.weight_bold);
        tableContent.addInner("No active tournaments");
      }
    }

    if (nonEmptyRows > 0)
      page.head().addInner(new meta_refresh(infoPageRefreshInterval));
    else
      page.head().addInner(new meta_refresh(2));

    return page;

  }

  @GET
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element viewCashiers(Trace parent, @StateParam UserSession session) throws Throwable
  {
    String name = "View Cashiers";
    UserPage page = new UserPage(service, session, name);

    form_get form = new form_get().action("#");
    page.container().addInner(form);
    Item actionBar = form.returnAddInner(buildActionBar());

    actionBar.addInner(getDownloadPrintItem());

    String sql = "SELECT [User] as 'User',FirstName as 'FirstName', LastName as 'LastName',Password,CASE WHEN R.RoleValue IS NULL Then 'No' ELSE 'Yes' END as 'Manager' FROM Users JOIN Roles ON Roles.UserID=Users.ID AND Roles.RoleValue=1 LEFT JOIN Roles as R ON R.UserID=Users.ID AND R.RoleValue=2";

    RowSet rowSet = service.getConnector().executeQuery(parent, null, sql);

    ReportWriter writer = session.newReportWriter(false, name, null);
    writer.writeRowSet(true, rowSet);

    page.container().addInner(writer.getWebOutput());
    return page;
  }

  @GET
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element playerActivity(Trace parent, @StateParam UserSession session, @QueryParam("range") String range, @QueryParam("PIN") String PIN)
      throws Throwable
  {
    Row playerRow = SqlUtils.executeQueryOne(parent, service.getConnector(), null,
        "SELECT * FROM PINs JOIN Players ON Players.AccountNumber=PINs.PlayerAccountNumber WHERE PIN=?", PIN);

    if (playerRow == null)
    {
      UserPage page = new UserPage(service, session, "Player Not Found");

      form_get form = new form_get().action("#");
      page.container().addInner(form);
      Item actionBar = form.returnAddInner(buildActionBar());
      actionBar.addInner(getPINInputItem(PIN));

      return page;
    }

    String player = (playerRow.getVARCHAR("FirstName") + " " + playerRow.getVARCHAR("LastName") + " " + Service.buildPartialPIN(PIN)).trim();

    String name = "Player Game Activity Report For " + player;

    long playerAccountNumber = playerRow.getBIGINT("AccountNumber");
    UserPage page = new UserPage(service, session, name);

    form_get form = new form_get().action("#");
    page.container().addInner(form);
    Item actionBar = form.returnAddInner(buildActionBar());
    actionBar.addInner(getPINInputItem(PIN));

    DateTimeRange dateRange = convertDateTimeShort(range);
    Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
    Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

    actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));

    actionBar.addInner(getDownloadPrintItem());

    ReportWriter writer = session.newReportWriter(false, name, range);

    ArrayList<Object[]> rows = new ArrayList<>();

    String sql = "SELECT Created,GamePlays.CashableCashBalance as Balance,CashableCashWagered as Wager,CashableCashWon as Won,Vendor, GameTerminal as 'Game Terminal',TransactionID FROM GamePlays JOIN Sessions ON Sessions.SessionID=GamePlays.SessionID WHERE Sessions.PlayerAccountNumber=? AND Created>=? AND Created<?";

    RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, playerAccountNumber, startTs, endTs);

    for (Row row : rowSet.rows())
    {
      int index = 0;
      Object[] items = new Object[11];
      for (int i = 0; i < rowSet.getColumns(); i++)
        items[i] = row.get(i);
      rows.add(items);
    }

    boolean maxed = false;
    int max = 10000;
    String sql1 = "SELECT TOP(?) PlayerTransactions.Created,CashableCashBalance,null,null,null,null,null,CASE WHEN TransactionTypeValue=0 THEN CashableCash ELSE null END as 'Purchase', CASE WHEN TransactionTypeValue=1 THEN CashableCash ELSE null END as 'Withdrawal',CASE WHEN [USER]!='' THEN [User] ELSE PlayerTransactions.KioskDeviceName END as 'Cashier'  FROM [cogas].[dbo].[PlayerTransactions] LEFT JOIN Users ON Users.ID=PlayerTransactions.CashierID WHERE (TransactionTypeValue=0 OR TransactionTypeValue=1) AND PlayerAccountNumber=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";

    RowSet rowSet2 = service.getConnector().executeQuery(parent, "select:" + name, sql1, max, playerAccountNumber, startTs, endTs);

    for (Row row : rowSet2.rows())
    {
      int index = 0;
      Object[] items = new Object[11];
      for (int i = 0; i < rowSet2.getColumns(); i++)
        items[i] = row.get(i);
      rows.add(items);
    }

    if (rowSet2.size() >= max)
      maxed = true;

    rows.sort(new Comparator<Object[]>()
    {

      @Override
      public int compare(Object[] o1, Object[] o2)
      {
        Timestamp t1 = (Timestamp) o1[0];
        Timestamp t2 = (Timestamp) o2[0];
        if (t1.before(t2))
          return -1;
        else if (t1.after(t2))
          return 1;
        else
          return 0;
      }

    });

    // Flag any balance change that the wagers, wins, purchases and withdrawals do not explain.
    for (int i = 1; i < rows.size(); i++)
    {
      long previous = (long) rows.get(i - 1)[1];
      long wager = TypeUtils.replaceIfNull((Long) rows.get(i)[2], 0L);
      long won = TypeUtils.replaceIfNull((Long) rows.get(i)[3], 0L);
      long purchase = TypeUtils.replaceIfNull((Long) rows.get(i)[7], 0L);
      long withdraw = TypeUtils.replaceIfNull((Long) rows.get(i)[8], 0L);
      long current = (long) rows.get(i)[1];
      long gap = current - (previous + won - wager + purchase - withdraw);
      if (gap != 0)
        rows.get(i)[10] = gap;
    }

    String[] columnNames =
    { "Created", "Balance", "Wager", "Won", "Vendor", "Game Terminal", "TransactionID", "GC Purchases", "Withdraw", "Cashier/Kiosk", "Gap" };
    RowSet rowSet3 = new RowSet(columnNames, rows);

    writer.writeRowSet(true, rowSet3, new FormatOption[]
    { FormatOption.DATETIME_LONG, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.TEXT,
        FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.DOLLARS }, new ColumnAggregator[]
    { ColumnAggregator.COUNT, null, null, null, null, null, null, null, null, null, null });

    if (maxed)
      page.container().addInner(new Alert().addInner("Only showing " + max + " game plays. Decrease time range to get complete results.").color(StyleColor.warning));

    page.container().addInner(writer.getWebOutput());
    return page;
  }

  @GET
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element exportPlayerDemographics(Trace parent, @StateParam UserSession session) throws Throwable
  {
    UserPage page = new UserPage(service, session, "Export");

    page.container();
    Item actionBar = page.container().returnAddInner(buildActionBar());
    ((Item) actionBar.returnAddInner(new Item().addInner("Download Player Demographics").mt(1))).mr(1);

    LinkButton downloadButton = new LinkButton("/report/doExportPlayerDemographics");
    ((LinkButton) ((LinkButton) ((LinkButton) ((LinkButton) downloadButton.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success)
        .style("width:2.25em;").my(0)).ml(1)).mr(0)).pt(1)).pb(0);
    actionBar.addInner(downloadButton);

    return page;
  }

}
