package com.beldara.copos;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.ui.CommonIcons;
import com.beldara.ui.FormattingUtils;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.function.UnaryOperator;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.ext.DateRange;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.form_get;
import org.ralledor.http.client.JSONClient;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.http.client.TextResponse;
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
import org.ralledor.utils.TypeUtils;

/**
 * Report pages and their CSV exports for players: activities, balances and demographics,
 * plus a helper that repairs missing ZIP codes.
 */
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({JSONContentReader.class, JSONPatchContentReader.class})
@ContentWriters({JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class})
@Filters({})
@Path("/report/#")
public class ReportController
{
  private final  Service                                               service;

  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public void doExportPlayerDemographics(Trace parent, @StateParam UserSession session,Context context) throws Throwable
  {
    String n = "Player demographics.csv";
    context.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename="+n);
    PrintWriter w = new PrintWriter(context.getHttpServletResponse().getOutputStream());
    w.write("Player Demographics\r\n");
    String s = "SELECT FirstName,LastName,Address1,Address2,City,State,Zipcode,Phone,Email,ID 'DL/ID',ReceiveEmails,ReceiveMail,ReceivePhoneMessages,Last as 'Last Visit',T.PIN as 'PIN',Created AS 'Joined',CASE WHEN PlayerStateValue=0 THEN 'Active' ELSE 'Inactive' END as 'Status',Notes "+
               "FROM Players WITH (NOLOCK) "+
               "CROSS APPLY (SELECT TOP(1) Opened as Last,PIN FROM Sessions WITH (NOLOCK) WHERE Sessions.PlayerAccountNumber=Players.AccountNumber ORDER BY OPENED DESC) as T "+
               "ORDER BY CREATED";
    RowSet rs = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerDemographics", s);
    export(w,rs);
  }

  // Looks up missing ZIP codes with the USPS ZipCodeLookup API and stores them.
  @AllowGroups
  @GET
  public Element fixZip(Trace parent, @StateParam UserSession session,Context context) throws Throwable
  {
    UserPage                   result = new UserPage(service, session, "FIX ZIP");
    String s = "SELECT * FROM Players";
    RowSet rs = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerDemographics", s);
    JSONClient client = new JSONClient(service.getTraceManager(), service.getLogger(), "https://secure.shippingapis.com");
    UnaryOperator<String> escape = value -> value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      for (Row r : rs.rows())
      {
        String zip = r.getVARCHAR("Zipcode");
        if (TypeUtils.isNullOrSpace(zip))
        {
          String address = r.getVARCHAR("Address1");
          String city = r.getVARCHAR("City");
          String state = r.getVARCHAR("State");
          if ((TypeUtils.isNullOrSpace(address)==false)&&(TypeUtils.isNullOrSpace(city)==false)&&(TypeUtils.isNullOrSpace(state)==false))
          {
            long id = r.getBIGINT("AccountNumber");
            String format = "<ZipCodeLookupRequest USERID=\"USPS_USER_ID_PLACEHOLDER\"><Address ID=\"1\"><Address1></Address1><Address2>%s</Address2><City>%s</City><State>%s</State><Zip5></Zip5><Zip4></Zip4></Address></ZipCodeLookupRequest>";
            String text = String.format(format, escape.apply(address), escape.apply(city), escape.apply(state));
            TextResponse response = client.getText(parent, null, new PathAndQuery("/ShippingAPI.dll").addQuery("API", "ZipCodeLookup").addQuery("XML", text).toString());
            String answer = response.get();
            if (answer.contains("Error")==false)
            {
              int begin = answer.indexOf("<Zip5>")+6;
              int end = answer.indexOf("</Zip5>", begin);
              if (end>begin)
              {
                String code = answer.substring(begin, end);
                System.out.println("OK:"+code+","+answer);
                accessor.executeUpdate(parent, null, "UPDATE Players SET Zipcode=? WHERE AccountNumber=?", code, id);
              }
              else
              {
                System.out.println("PARSE ERROR:"+answer);
              }
            }
            else
            {
              System.out.println("ERROR:"+answer);
            }
          }
        }
      }
    }
    return result;
  }
  
  void export(PrintWriter w,RowSet rs)
  {
    for (int i=0; i<rs.getColumns(); i++)
    {
      if (i>0)
        w.write(",");
      w.write(rs.getColumnName(i));
    }
    w.write("\r\n");
    for (Row r : rs.rows())
    {
      for (int i=0; i<rs.getColumns(); i++)
      {
        if (i>0)
          w.write(",");
        Object o = r.get(i);
        if (o!=null)
        {
          if (o instanceof Timestamp)
          {
            Timestamp tsa = (Timestamp)o;
            String s = FormattingUtils.formatAsLongLocalDateTime(tsa.getTime(), service.getTimeZone());
            w.write(s);
          }
          else
            w.write('"'+o.toString()+'"');
        }
      }
      w.write("\r\n");
    }
    w.flush();
  }

  void exportBalances(PrintWriter w,RowSet rs)
  {
    int cols = rs.getColumns();
    for (int i=0; i<cols; i++)
    {
      if (i>0)
        w.write(",");
      w.write(rs.getColumnName(i));
    }
    w.write("\r\n");
    long pt = 0;
    long bt = 0;
    long st = 0;
    for (Row r : rs.rows())
    {
      for (int i=0; i<cols; i++)
      {
        if (i>0)
          w.write(",");
        Object o = r.get(i);
        if (o!=null)
        {
          if (o instanceof Timestamp)
          {
            Timestamp tsa = (Timestamp)o;
            String s = FormattingUtils.formatAsLongLocalDateTime(tsa.getTime(), service.getTimeZone());
            w.write(s);
          }
          else
          {
            w.write('"'+o.toString()+'"');
            if (i==cols-3)
              pt += (Long)o;
            else if (i==cols-2)
              bt += (Long)o;
            else if (i==cols-1)
              st += (Long)o;
          }
        }
      }
      w.write("\r\n");
    }
    for (int i=0; i<cols; i++)
    {
      if (i>0)
        w.write(",");
      if (i==cols-3)
        w.write('"'+Long.toString(pt)+'"');
      else if (i==cols-2)
        w.write('"'+Long.toString(bt)+'"');
      else if (i==cols-1)
        w.write('"'+Long.toString(st)+'"');
    }
    w.write("\r\n");
    w.flush();
  }


  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public Element exportPlayerActivities2(Trace parent, @StateParam UserSession session,@QueryParam("range")String range,@QueryParam("PIN")String pin) throws Throwable
  {
    UserPage                   result = new UserPage(service, session, "Player Activity Export");
    form_get f = new form_get().action("/report/doExportPlayerActivities2");
    result.container().addInner(f);
    Item b = f.returnAddInner(buildActionBar());
    b.returnAddInner(new Item().addInner("Enter time range and download Player Activities").py(1)).px(2).bg(StyleColor.info).text(StyleColor.light);
    DateTimeRange dateRange = convertDateTimeShort(range);
    Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
    Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
    
    b.addInner(buildDateTimeRangePicker(parent, result.head(), range, f));
    SubmitButton s = new SubmitButton();
    s.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success).style("width:2.25em;").my(0).ml(1).mr(0).pt(1).pb(0);
    b.addInner(s);
    return result;
  }

  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public void doExportPlayerActivities2(Trace parent, @StateParam UserSession session,Context context,@QueryParam("range")String range) throws Throwable
  {
    String n = "Player Activities.csv";
    context.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename="+n);
    PrintWriter w = new PrintWriter(context.getHttpServletResponse().getOutputStream());
    w.write("Player Activities "+range+"\r\n");
    DateTimeRange dateRange = convertDateTimeShort(range);
    Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
    Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
    String s = "SELECT PIN,ISNULL(PlayerDesignationValues.Name,''),FirstName,LastName,Address1,Address2,State,Zipcode,ISNULL(CI,0) as 'Wagered',ISNULL(CO,0) as 'Won',ISNULL(CI,0)-ISNULL(CO,0) as 'Game Hold',ISNULL(Deposits,0) as Deposits,ISNULL(Withdrawals,0) as Withdrawals,ISNULL(Deposits,0)-ISNULL(Withdrawals,0) as 'Cash Hold', Last as 'Last Visit' "+
               "FROM Players WITH (NOLOCK)"+
               "CROSS APPLY (SELECT SUM(CashableCashWagered) as CI,SUM(CashableCashWon) as CO "+
               "FROM warehouse.dbo.GamePlays WITH (NOLOCK) JOIN Sessions WITH (NOLOCK) ON Sessions.SessionID=GamePlays.SessionID AND Sessions.PlayerAccountNumber=Players.AccountNumber "+
               "AND Created>=? AND Created<?) AS G "+
               "CROSS APPLY (SELECT SUM(CashableCash) as Deposits FROM PlayerTransactions WITH (NOLOCK) WHERE PlayerTransactions.PlayerAccountNumber=Players.AccountNumber "+
               "AND (PlayerTransactions.TransactionTypeValue=0 OR PlayerTransactions.TransactionTypeValue=9) AND Created>=? AND Created<?) AS D "+
               "CROSS APPLY (SELECT SUM(CashableCash) as Withdrawals FROM PlayerTransactions WITH (NOLOCK) WHERE PlayerTransactions.PlayerAccountNumber=Players.AccountNumber "+
               "AND (PlayerTransactions.TransactionTypeValue=1 OR PlayerTransactions.TransactionTypeValue=10) AND Created>=? AND Created<?) AS W "+
               "CROSS APPLY (SELECT MAX(Opened) as Last FROM Sessions WITH (NOLOCK) WHERE Sessions.PlayerAccountNumber=Players.AccountNumber) as T "+
               "JOIN PINs ON PINs.PlayerAccountNumber=Players.AccountNumber AND PIns.Retired IS NULL "+
               "LEFT JOIN PlayerDesignationValues ON PlayerDesignationValues.Value=Players.PlayerDesignationValue where G.CI>0";


    RowSet rs = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerActivities", s,startTs,endTs,startTs,endTs,startTs,endTs);
    export(w,rs);
  }



  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public Element exportPlayerBalances(Trace parent, @StateParam UserSession session) throws Throwable
  {
    UserPage                   result = new UserPage(service, session, "Player Balances Export");
    form_get f = new form_get().action("/report/doExportPlayerBalances");
    result.container().addInner(f);
    Item b = f.returnAddInner(buildActionBar());
    b.returnAddInner(new Item().addInner("Download Player Balances").py(1)).px(2);
    
    SubmitButton s = new SubmitButton();
    s.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success).style("width:2.25em;").my(0).ml(1).mr(0).pt(1).pb(0);
    b.addInner(s);
    return result;
  }

  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public void doExportPlayerBalances(Trace parent, @StateParam UserSession session, Context context) throws Throwable
  {
    String n = "Player Balances.csv";
    context.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename="+n);
    PrintWriter w = new PrintWriter(context.getHttpServletResponse().getOutputStream());
    
    String s = 
    "SELECT PIN,FirstName,LastName,CashableCashBalance,BingoBalance,SkillBalance FROM Players "+
                "JOIN PINs ON PINs.PlayerAccountNumber=Players.AccountNumber AND PIns.Retired IS NULL "+
                "JOIN Balances ON Balances.PlayerAccountNumber=Players.AccountNumber WHERE CashableCashBalance>0 OR BingoBalance>0 OR SkillBalance>0";


    RowSet rs = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerActivities", s);
    exportBalances(w,rs);
  }


  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public Element exportPlayerActivities(Trace parent, @StateParam UserSession session,@QueryParam("range")String range,@QueryParam("PIN")String pin) throws Throwable
  {
    UserPage                   result = new UserPage(service, session, "Player Activity Export");
    form_get f = new form_get().action("/report/doExportPlayerActivities");
    result.container().addInner(f);
    Item b = f.returnAddInner(buildActionBar());
    b.returnAddInner(new Item().addInner("Enter time range and download Player Activities").py(1)).px(2).bg(StyleColor.info).text(StyleColor.light);
    DateRange dateRange = convertDateRange(range);
    Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
    Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
    
    b.addInner(buildReportDateRangePicker(result.head(), range, f));
    SubmitButton s = new SubmitButton();
    s.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success).style("width:2.25em;").my(0).ml(1).mr(0).pt(1).pb(0);
    b.addInner(s);
    return result;
  }
}
