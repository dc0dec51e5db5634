package com.beldara.copos;

import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.common.ui.CommonIcons;
import com.beldara.common.users.Role;
import com.beldara.ui.FormattingUtils;

import org.ralledor.html.DataTables.DataTableColumnOrder;
import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.DataTables.DataTableOrder;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.DataTables.DataTableBootstrap4;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.Table;
import org.ralledor.html.bootstrap4.TableHeading;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.HtmlRemotingWriter;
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
import org.ralledor.utils.TypeUtils;

/**
 * Serves the coupon tournament record pages under /record as HTML built from live database
 * queries; responses can be gzip encoded, and JSON readers and writers are registered alongside
 * the HTML writers.
 */
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({ })
@Path("/record")
public class GameRecordController
  {
    // Supplies the database connector, the display time zone and the page context for every
    // handler.
    private final Service service;
    
    // Lists every coupon tournament that is not cancelled, one row each, with a button to its
    // players page. Any signed-in session may view it; the SQL takes no user input.
    @GET
    @Path("/couponTournaments/view")
    @Filters(SessionFilter.class)
    @AllowGroups
    public Element viewCouponTournaments(Trace parent, @StateParam UserSession session) throws Throwable
      {
        UserPage page = new UserPage(service, session, "VIEW TOURNAMENTS");
        
        // View table of all coupon tournaments.
        
        ((Container)page.container().d_flex()).justify_content(Justify.center);
        
        CardDocument card = createFullCardDocument("VIEW TOURNAMENTS");
        
        page.container().addInner(card);
        
        DataTableOptions options = new DataTableOptions();
        
        options.pageLength = 10;
        // The browser re-sorts by column 0 (ID), newest first, so the SQL ORDER BY on End only
        // fixes the order rows are written in, not the order shown.
        options.order(new DataTableColumnOrder(0, DataTableOrder.desc));
        
        DataTableBootstrap4 table = new DataTableBootstrap4(options);
        
        try (Accessor accessor = service.getConnector().openAccessor(parent))
          {
            // Players counts distinct accounts with a Skills play of ItemCount 0 on this
            // tournament. AsAward counts tournaments that name this one as their award tournament.
            // COUNT in a CROSS APPLY always yields exactly one row, even with no plays, so both
            // columns are never null and each tournament appears once. The LEFT JOIN keeps
            // tournaments that have no award tournament.
            RowSet rowSet = accessor.executeQuery(
                parent,
                null,
                "SELECT CP.*,ACP.Name as AwardTournamentName,P.Players,D.AsAward FROM CouponTournaments AS CP " +
                "LEFT JOIN CouponTournaments AS ACP ON ACP.TournamentID=CP.AwardTournamentID " +
                "CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P " +
                "CROSS APPLY (SELECT COUNT(*) as AsAward FROM CouponTournaments WHERE CouponTournaments.AwardTournamentID=CP.TournamentID) AS D " +
                "WHERE CP.StatusValue!=? ORDER BY CP.[END]",
                ProductType.Skills.getValue(), EntityStatus.CANCELLED.getValue());
            
            card.body().addInner(table);
            
            // Twelve labelled columns plus one blank, unsortable column for the buttons; each row
            // below must add the same twelve cells and then the buttons, or the columns shift.
            table.setHeaderWithBlankColumnsNotOrderable(
                new Item().text(TextAlign.right).addInner("ID"),
                new Item().text(TextAlign.right).addInner("Name"),
                new Item().text(TextAlign.right).addInner("Players"),
                new Item().text(TextAlign.right).addInner("Entry Price $"),
                new Item().text(TextAlign.right).addInner("Min Score"),
                new Item().text(TextAlign.right).addInner("Start"),
                new Item().text(TextAlign.right).addInner("End"),
                new Item().text(TextAlign.right).addInner("Status"),
                new Item().text(TextAlign.right).addInner("Finalized"),
                new Item().text(TextAlign.right).addInner("Repeat"),
                new Item().text(TextAlign.right).addInner("Award Points"),
                new Item().text(TextAlign.right).addInner("Tournament Type"),
                "");
            
            long now = System.currentTimeMillis();
            java.util.TimeZone tz = service.getTimeZone();
            
            Style right = new Style().text_align(text_align.right);
            Style center = new Style().text_align(text_align.center);
            
            for (Row row : rowSet.rows())
              {
                // AwardPoints may be null and is then shown as an empty cell rather than zero.
                Long awardPoints = row.getNullableBIGINT("AwardPoints");
                long id = row.getBIGINT("TournamentID");
                int players = row.getINTEGER("Players");
                int asAward = row.getINTEGER("AsAward");
                java.sql.Timestamp endedTs = row.getTIMESTAMP("Ended");
                EntityStatus status = EntityStatus.fromValue(row.getSMALLINT("StatusValue"));
                // An Ended time takes precedence: a finalized tournament shows "Final" whatever
                // its status. Without one, only OFFLINE shows "Closed"; every other status,
                // PENDING included, shows "Active".
                String tournamentStatus = "Active";
                
                if (endedTs != null)
                    tournamentStatus = "Final";
                else if (status == EntityStatus.OFFLINE)
                    tournamentStatus = "Closed";
                
                TableRow tr = new TableRow();
                
                // The first cell is the raw ID, so it gets no alignment style. A null
                // TournamentTypeValue is read as zero before the enum lookup.
                tr.add(
                    id,
                    new td().style(center).addInner(row.getVARCHAR("Name")),
                    new td().style(right).addInner(players),
                    new td().style(right).addInner(FormattingUtils.formatCash(row.getBIGINT("EntryPrice"))),
                    new td().style(right).addInner(FormattingUtils.formatThousands(row.getINTEGER("MinimumScore"))),
                    new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Start"), tz)),
                    new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End"), tz)),
                    new td().style(right).addInner(tournamentStatus),
                    new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(endedTs, tz)),
                    new td().style(center).addInner(row.getBIT("Repeat")),
                    new td().style(right).addInner((awardPoints == null) ? "" : FormattingUtils.formatThousands(awardPoints)),
                    new td().style(center).addInner(TournamentType.fromValue(TypeUtils.replaceNullWithZero(row.getSMALLINT("TournamentTypeValue")))));
                
                // Any status other than ACTIVE greys the row, so closed and pending tournaments
                // look alike apart from the badge below.
                if (status != EntityStatus.ACTIVE)
                    tr.style("background-color:#bbb;");
                
                Item buttons = new Item().justify_content(Justify.end).d_flex();
                
                // PENDING is the status that offers "Break Tie" on the players page, so the list
                // flags it with a "Tie!" badge.
                if (status == EntityStatus.PENDING)
                    buttons.returnAddInner(
                        new Item().deviceClass(DeviceClass.sm).addInner("Tie!").bg(StyleColor.danger).text(StyleColor.light).px(2).py(1).mr(2));
                
                // The "more" button opens the players page for this tournament's ID.
                buttons.returnAddInner(new Button()).deviceClass(DeviceClass.sm).addInner(CommonIcons.MORE.getHtmlValue()).color(StyleColor.primary)
                    .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", id).toString()));
                
                tr.add(buttons);
                
                table.addRow(tr);
              }
          }
        
        return page;
      }
    
    // Shows one tournament's details, the management actions open to the caller, and its plays.
    // The id is matched exactly in SQL. Unlike the list, this query does not exclude cancelled
    // tournaments.
    @GET
    @Path("/couponTournament/players")
    @Filters(SessionFilter.class)
    @AllowGroups
    public Element viewCouponTournamentPlayers(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
      {
        UserPage page = new UserPage(service, session, "VIEW TOURNAMENT PLAYERS");
        
        // View table of the players in a coupon tournament.
        
        ((Container)page.container().d_flex()).justify_content(Justify.center);
        
        java.util.TimeZone tz = service.getTimeZone();
        
        Style right = new Style().text_align(text_align.right);
        Style center = new Style().text_align(text_align.center);
        
        try (Accessor accessor = service.getConnector().openAccessor(parent))
          {
            // Same derived columns as the list query, limited to the one tournament.
            Row row = SqlUtils.executeQueryOne(
                parent,
                accessor,
                null,
                "SELECT CP.*,ACP.Name as AwardTournamentName,P.Players,D.AsAward FROM CouponTournaments AS CP " +
                "LEFT JOIN CouponTournaments as ACP ON ACP.TournamentID=CP.AwardTournamentID " +
                "CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P " +
                "CROSS APPLY (SELECT COUNT(*) as AsAward FROM CouponTournaments WHERE CouponTournaments.AwardTournamentID=CP.TournamentID) AS D " +
                "WHERE CP.TournamentID=? ORDER BY CP.[END]",
                ProductType.Skills.getValue(),
                id);
            
            int players = row.getINTEGER("Players");
            int asAward = row.getINTEGER("AsAward");
            EntityStatus status = EntityStatus.fromValue(row.getSMALLINT("StatusValue"));
            java.sql.Timestamp endedTs = row.getTIMESTAMP("Ended");
            
            CardDocument card = createCardDocument("View Tournament: " + row.getVARCHAR("Name"), 90);
            
            page.container().addInner(card);
            
            TableHeading heading = new TableHeading();
            
            heading.add(
                new Item().text(TextAlign.right).addInner("ID"),
                new Item().text(TextAlign.right).addInner("Entry Price $"),
                new Item().text(TextAlign.right).addInner("Min Score"),
                new Item().text(TextAlign.right).addInner("Start"),
                new Item().text(TextAlign.right).addInner("End"),
                new Item().text(TextAlign.right).addInner("Ended"),
                new Item().text(TextAlign.right).addInner("Repeat"),
                new Item().text(TextAlign.right).addInner("Award Points"),
                new Item().text(TextAlign.right).addInner("Award Tournament"),
                new Item().text(TextAlign.right).addInner("As Award"),
                new Item().text(TextAlign.right).addInner("Attempts"),
                new Item().text(TextAlign.right).addInner("Duration"),
                "");
            
            Table table = new Table(heading);
            
            card.body().addInner(table);
            
            long nowMs = System.currentTimeMillis();
            Long awardPoints = row.getNullableBIGINT("AwardPoints");
            
            // Re-read from the row; the WHERE clause makes it equal to the requested id.
            id = row.getBIGINT("TournamentID");
            
            TableRow tr = new TableRow();
            
            tr.add(
                id,
                new td().style(right).addInner(FormattingUtils.formatCash(row.getBIGINT("EntryPrice"))),
                new td().style(right).addInner(FormattingUtils.formatThousands(row.getINTEGER("MinimumScore"))),
                new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Start"), tz)),
                new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End"), tz)),
                new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(endedTs, tz)),
                new td().style(center).addInner(row.getBIT("Repeat")),
                new td().style(right).addInner((awardPoints == null) ? "" : FormattingUtils.formatThousands(awardPoints)),
                new td().style(center).addInner(row.getVARCHAR("AwardTournamentName")),
                new td().style(right).addInner(asAward),
                new td().style(right).addInner(row.getNullableINTEGER("Attempts")),
                new td().style(right).addInner(row.getNullableINTEGER("Duration")));
            
            table.addRow(tr);
            
            Item buttons = new Item().justify_content(Justify.start);
            
            // Only managers get the action buttons; the "Tournaments" link below is added for
            // every caller.
            if (session.isInRole(Role.Manager))
              {
                card.body().addInner(buttons);
                
                // Delete is offered only when nobody has played and no other tournament points at
                // this one as its award. Otherwise a delete would orphan plays or award links.
                if ((players == 0) && (asAward == 0))
                    buttons.returnAddInner(new Button()).mr(2).addInner("Delete").color(StyleColor.warning)
                        .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/delete").addQuery("id", id).toString()));
                
                if (status == EntityStatus.PENDING)
                    buttons.returnAddInner(new Button()).mr(2).addInner("Break Tie").color(StyleColor.danger)
                        .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/tie").addQuery("id", id).toString()));
                
                // Finalize, Close/Re-open and Edit apply only while the tournament has no Ended
                // time. Close and Re-open toggle on OFFLINE, so exactly one of them shows.
                if (endedTs == null)
                  {
                    buttons.returnAddInner(new Button()).mr(2).addInner("Finalize").color(StyleColor.warning)
                        .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/end").addQuery("id", id).toString()));
                    
                    if (status == EntityStatus.OFFLINE)
                        buttons.returnAddInner(new Button()).mr(2).addInner("Re-open").color(StyleColor.primary)
                            .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/open").addQuery("id", id).toString()));
                    else
                        buttons.returnAddInner(new Button()).mr(2).addInner("Close").color(StyleColor.primary)
                            .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/close").addQuery("id", id).toString()));
                    
                    buttons.returnAddInner(new Button()).mr(2).addInner("Edit").color(StyleColor.primary)
                        .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/edit").addQuery("id", id).toString()));
                  }
              }
            
            buttons.returnAddInner(new Button()).mr(2).addInner("Tournaments").color(StyleColor.primary)
                .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournaments/view").toString()));
            
            Item heading2= new Item().addInner("Players").bg(StyleColor.dark).w(100).my(2).text(StyleColor.light).p(2);
            
            card.body().addInner(heading2);
            
            // Open and finalized tournaments use different queries. While open, plays recorded
            // without a score are hidden, but plays not yet recorded still show. Once finalized,
            // every play is listed with any prize paid.
            if (endedTs == null)
              {
                RowSet rowSet = accessor.executeQuery(
                    parent,
                    null,
                    "SELECT ActivityPlays.ID,PIN,FirstName,LastName,Score,ActivityPlays.Created,Recorded FROM ActivityPlays " +
                    "JOIN Players ON Players.AccountNumber=PlayerAccountNumber " +
                    "JOIN Pins ON Pins.PlayerAccountNumber=Players.AccountNumber AND Retired IS NULL " +
                    "WHERE (Recorded IS NULL OR Score IS NOT NULL) AND GameID=? AND ProductTypeValue=? AND ItemCount=0 ORDER BY Score DESC",
                    id,
                    ProductType.Skills.getValue());
                
                DataTableOptions options = new DataTableOptions();
                
                options.pageLength = 20;
                options.searching = true;
                options.order(new DataTableColumnOrder(5, DataTableOrder.desc));
                
                DataTableBootstrap4 table2 = new DataTableBootstrap4(options);
                
                card.body().addInner(table2);
                
                table2.setHeaderWithBlankColumnsNotOrderable(
                    new Item().text(TextAlign.center).addInner("PIN"),
                    new Item().text(TextAlign.center).addInner("Player Name"),
                    new Item().text(TextAlign.right).addInner("Entry Time"),
                    new Item().text(TextAlign.right).addInner("Play Time"),
                    new Item().text(TextAlign.right).addInner("Score"),
                    new Item().text(TextAlign.right).addInner(""));
                
                for (Row row2 : rowSet.rows())
                  {
                    String firstName = row2.getVARCHAR("FirstName");
                    String lastName = row2.getVARCHAR("LastName");
                    long activityPlayID = row2.getBIGINT("ID");
                    
                    TableRow tr2 = new TableRow();
                    
                    Integer score = row2.getNullableINTEGER("Score");
                    String scoreText = (score == null) ? "" : FormattingUtils.formatThousands(score);
                    java.sql.Timestamp recorded = row2.getTIMESTAMP("Recorded");
                    
                    tr2.add(
                        new td().style(right).addInner(row2.getVARCHAR("PIN")),
                        new td().style(center).addInner(FormattingUtils.formatName(firstName, lastName)),
                        new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(row2.getTIMESTAMP("Created"), tz)),
                        new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(recorded, tz)),
                        new td().style(right).addInner(scoreText));
                    
                    // Edit Score is offered only for plays with a recorded time. Other rows get an
                    // empty sixth cell so every row matches the six-column header.
                    if ((recorded != null) && (endedTs == null))
                      {
                        Item buttons2 = new Item().justify_content(Justify.end).d_flex();
                        
                        buttons2.returnAddInner(new Button()).deviceClass(DeviceClass.sm).addInner("Edit Score").color(StyleColor.primary)
                            .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/player/editScore").addQuery("activityPlayID", activityPlayID)
                                .addQuery("id", id).toString()));
                        
                        tr2.add(buttons2);
                      }
                    else
                        tr2.add("");
                    
                    table2.addRow(tr2);
                  }
              }
            else
              {
                // The LEFT JOIN pairs each play with TournamentPrize transactions whose external
                // ID is the play ID. A play with no prize shows a blank Awarded cell; a play with
                // more than one such transaction appears once per transaction.
                RowSet rowSet = accessor.executeQuery(
                    parent,
                    null,
                    "SELECT CashableCash,ActivityPlays.ID,PIN,FirstName,LastName,Score,ActivityPlays.Created,Recorded FROM ActivityPlays " +
                    "JOIN Players ON Players.AccountNumber=PlayerAccountNumber " +
                    "JOIN Pins ON Pins.PlayerAccountNumber=Players.AccountNumber AND Retired IS NULL " +
                    "LEFT JOIN PlayerTransactions ON PlayerTransactions.ExternalTransactionID=ActivityPlays.ID AND PlayerTransactions.TransactionTypeValue=? " +
                    "WHERE GameID=? AND ActivityPlays.ProductTypeValue=? AND ItemCount=0 ORDER BY Score DESC",
                    PlayerTransactionType.TournamentPrize.getValue(),
                    id,
                    ProductType.Skills.getValue());
                
                DataTableOptions options = new DataTableOptions();
                
                options.pageLength = 20;
                options.searching = true;
                // Column 5 is Awarded here, so prize winners sort to the top initially.
                options.order(new DataTableColumnOrder(5, DataTableOrder.desc));
                
                DataTableBootstrap4 table2 = new DataTableBootstrap4(options);
                
                card.body().addInner(table2);
                
                table2.setHeaderWithBlankColumnsNotOrderable(
                    new Item().text(TextAlign.center).addInner("PIN"),
                    new Item().text(TextAlign.center).addInner("Player Name"),
                    new Item().text(TextAlign.right).addInner("Entry Time"),
                    new Item().text(TextAlign.right).addInner("Play Time"),
                    new Item().text(TextAlign.right).addInner("Score"),
                    new Item().text(TextAlign.right).addInner("Awarded"));
                
                for (Row row2 : rowSet.rows())
                  {
                    String firstName = row2.getVARCHAR("FirstName");
                    String lastName = row2.getVARCHAR("LastName");
                    long activityPlayID = row2.getBIGINT("ID");
                    
                    TableRow tr2 = new TableRow();
                    
                    Integer score = row2.getNullableINTEGER("Score");
                    String scoreText = (score == null) ? "" : FormattingUtils.formatThousands(score);
                    java.sql.Timestamp recorded = row2.getTIMESTAMP("Recorded");
                    // Null when no prize transaction matched this play.
                    Long awarded = row2.getNullableBIGINT("CashableCash");
                    
                    tr2.add(
                        new td().style(right).addInner(row2.getVARCHAR("PIN")),
                        new td().style(center).addInner(FormattingUtils.formatName(firstName, lastName)),
                        new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(row2.getTIMESTAMP("Created"), tz)),
                        new td().style(right).addInner(FormattingUtils.formatAsShortLocalDateTime(recorded, tz)),
                        new td().style(right).addInner(scoreText),
                        new td().style(right).addInner((awarded == null) ? "" : FormattingUtils.formatThousands(awarded)));
                    
                    table2.addRow(tr2);
                  }
              }
          }
        
        return page;
      }
  }
