package com.beldara.copos;

import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.ui.FormattingUtils;

import java.sql.Timestamp;
import org.ralledor.core.NameObject;
import org.ralledor.html.DataTables.DataTableColumnOrder;
import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.DataTables.DataTableOrder;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.Badge;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.DataTables.DataTableBootstrap4;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.ext.NameValueContainer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.Content;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.CallBuilder;
import org.ralledor.html.remoting.DocumentResult;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.remoting.ModalOption;
import org.ralledor.html.tags.br;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.hr;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.table;
import org.ralledor.html.tags.td;
import org.ralledor.html.tags.tr;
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
import org.ralledor.http.server.annotations.POST;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.http.server.annotations.QueryParam;
import org.ralledor.http.server.annotations.StateParam;
import org.ralledor.json.ObjectMapper;
import org.ralledor.services.AllowGroups;
import org.ralledor.services.SessionFilter;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.TypeUtils;
import org.ralledor.utils.Utils;

/**
 * Session-filtered endpoints for building, confirming and completing a bingo or skills purchase,
 * and for viewing a player's recent transactions.
 */
@Path("/record")
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({  })
public class GameRecordController 
{   
  private final Service service;
  // Maximum age, in milliseconds, at which an Entry transaction can still be voided. A value of 0
  // or less disables the limit.
  private final long voidWindow;
  
  
  // Rebuilds the purchase view from the session state: the total in "display", the JSON state in
  // "state", the summary in "info", and the enabled or disabled state of each item, undo, clear
  // and submit button.
  private DocumentResult formatBingoGamePurchase(Trace parent, PurchaseItemState state) throws Throwable
  {
    DocumentResult result = new DocumentResult();
    String sales = FormattingUtils.formatCash(state.getTotal());
    result.setHtml("display", sales);
    String text = ObjectMapper.writeObjectToString(state);
  
    result.setVal("state", text);
    
    Content content = new Content();
    long remaining = state.balance - state.getTotal();
    for (PurchaseItem item : state.items)
    {
      // Every item button is re-enabled first, and the loop below disables only those that fail a
      // limit. The order matters: reversed, a button disabled in an earlier response would stay
      // disabled.
      String id = "item" + item.id;
      result.removeClass(id, "disabled");
      result.setProp(id, "disabled", false);
    }
        
    // Total units across all items. Undo, clear and submit are enabled only when at least one unit
    // has been added.
    int itemCount = state.items.stream().mapToInt(n -> n.count).sum();
    if (itemCount > 0)
    {      
      for (PurchaseItem item : state.items)
      {
        if (item.count > 0)
        {
          // The cast to long happens before multiplying, so a large count times a large value
          // cannot overflow int.
          long amount = ((long)item.count) * item.value;
          content.addInner(item.count + " x " + item.name + " = " + FormattingUtils.formatCash(amount));
          content.addInner(new br());
        }
        boolean disable = false;
        // Disables an item when one more unit can't be afforded from the remaining balance, or
        // when adding to the current item count would reach maxEntries. For example, with
        // maxEntries 10000, entries 9990 and itemCount 10, the item is disabled.
        if (remaining < item.value)
        {
          disable = true;
        }
        else if ((item.entries == 0) && (itemCount >= maxEntries))
        {
          disable = true;
        }
        else if ((item.entries + itemCount) >= maxEntries)
        {
          disable = true;
        }         
        if (disable)
        {
          String id = "item" + item.id;
          result.addClass(id, "disabled");
          result.setProp(id, "disabled", true);
        }
      }
      
      content.addInner(new hr());
      content.addInner(FormattingUtils.formatCash(state.getTotal()));
      content.addInner(new p());
      content.addInner("Balance Remaining: " + FormattingUtils.formatCash(remaining));
      
      content.addInner(new p());
     
      state.getTotal();

      String id = "undo";
      result.removeClass(id, "disabled");
      id = "clear";
      result.removeClass(id, "disabled");
      result.setProp("undo", "disabled", false);
      result.setProp("clear", "disabled", false);
      
      result.removeClass("submit", "disabled");
      result.setProp("submit", "disabled", false);
    }
    else
    {
      for (PurchaseItem item : state.items)
      {
        if (item.count > 0)
        {
          long amount = ((long)item.count) * item.value;
          content.addInner(item.count + " x " + item.name + " = " + FormattingUtils.formatCash(amount));
          content.addInner(new br());
        }
        boolean disable = false;
        if (remaining < item.value)
        {
          disable = true;
        }
        else if ((item.entries == 0) && (itemCount >= maxEntries))
        {
          disable = true;
        }
        else if ((item.entries + itemCount) >= maxEntries)
        {
          disable = true;
        }
        
        
        if (disable)
        {
          String id = "item" + item.id;
          result.addClass(id, "disabled");
          result.setProp(id, "disabled", true);
        }
      }

      result.addClass("undo", "disabled");
      result.addClass("clear", "disabled");
      result.addClass("submit", "disabled");
      result.setProp("undo", "disabled", true);
      result.setProp("clear", "disabled", true);
      result.setProp("submit", "disabled", true);
    }
    
    
    result.setHtml("info", content);
    
    return result;
  }
  
  
  
  /**
   * adds a game to the purchase.
   * @param id the id of the game to purchase
   * @return the updated purchase structure with the current cash amount, status, and the updated info (summary of purchase), and the state
   * @throws Throwable
   */
  @POST
  @Path("/player/purchaseBingo/add")
  @Filters(SessionFilter.class)
  @AllowGroups
  public DocumentResult addBingoGamePurchase(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
  {
    session.getPurchaseItemState().add(id);
    
    // The response is rendered from the session state after the change, so the client always
    // reflects the server's copy.
    return formatBingoGamePurchase(parent, session.getPurchaseItemState());
  }

  /**
   * undo the last purchase item in the undo stack
   * @throws Throwable
   */
  @POST
  @Path("/player/purchaseBingo/undo")
  @Filters(SessionFilter.class)
  @AllowGroups
  public DocumentResult undoBingoGamePurchase(Trace parent, @StateParam UserSession session) throws Throwable
  {
    session.getPurchaseItemState().undo();
    
    return formatBingoGamePurchase(parent, session.getPurchaseItemState());
  }
  
  /**
   * clears the entire purchase list
   * @throws Throwable
   */
  @POST
  @Path("/player/purchaseBingo/clear")
  @Filters(SessionFilter.class)
  @AllowGroups
  public DocumentResult clearBingoGamePurchase(Trace parent, @StateParam UserSession session) throws Throwable
  {
    
    session.getPurchaseItemState().clear();
    
    return formatBingoGamePurchase(parent, session.getPurchaseItemState());
  }

  
  
  /**
   * displays the dialog to confirm the bingo purchase
   * @param session the user session
   * @param playerAccountNumber the player account number
   * @return  the dialog
   * @throws Throwable
   */
  @POST
  @Path("/player/purchaseBingo/confirm")
  @Filters(SessionFilter.class)
  @AllowGroups
  public DocumentResult confirmBingoGamePurchase(Trace parent, @StateParam UserSession session, @QueryParam("playerAccountNumber") long playerAccountNumber) throws Throwable
  {
    DocumentResult result = new DocumentResult();
    
    NameValueContainer table = new NameValueContainer(DeviceClass.md, 6);
    PlayerInfo info = getPlayerInfo(parent, playerAccountNumber);
    add(table, info.firstName, info.lastName, info.PIN);
    
    PurchaseItemState state = session.getPurchaseItemState();
    long total = state.getTotal();
    table.add("Bingo Amount", FormattingUtils.formatCash(total));
    long skillPoints  = total;
    
    result.setHtml("confirm", table); 
    result.setModalOption("modal", ModalOption.show);
    
    return result;
  }
  
  /**
   * executes a product purchase from the player's bingo or skill balance
   * @param session
   * @param amount  amount to purchase
   * @param playerAccountNumber The Player account number
   * @param PIN The player's PIN
   * @param productType the product type to purchase, Bingo or Skills
   * @return the transaction result
   * @throws Throwable
   */
  UserPageController.TransactionResult bingoPurchase(
      Trace parent,
      UserSession session,
      long amount,
      long playerAccountNumber, 
      String PIN,
      ProductType productType) throws Throwable
  {
    // Deducts the amount from the product's balance, records an Entry player transaction, adds any
    // community prize contribution and writes activity plays. All of this happens in one
    // transaction that commits only at the end.
    UserPageController.TransactionResult result = new UserPageController.TransactionResult();
 
    Timestamp nowTs = SqlUtils.now();
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      try (Transaction cashDrawerTransaction = accessor.beginTransaction("PurchasePoints"))
      {       
        int updated = 0;
        // Product types other than Bingo and Skills leave updated at 0 and are rejected below.
        switch (productType)
        {
          case Bingo:
            // The balance check sits in the WHERE clause, so the deduction happens only if the row
            // exists and holds at least the amount. The balance therefore never goes negative, and
            // the check and the deduction are one statement.
            updated = accessor.executeUpdate(parent, null, "UPDATE Balances SET BingoBalance=BingoBalance-? WHERE PlayerAccountNumber=? AND BingoBalance>=?",
                amount, playerAccountNumber, amount);          
            break;
          case Skills:
            updated = accessor.executeUpdate(parent, null, "UPDATE Balances SET SkillBalance=SkillBalance-? WHERE PlayerAccountNumber=? AND SkillBalance>=?",
                amount, playerAccountNumber, amount);
            break;
          default:
            break;
        }
        
        // Reached when the account row is missing, the balance is short, or the product type is
        // neither Bingo nor Skills. The exception leaves the transaction uncommitted, so no
        // transaction record, contribution or activity play is written.
        if (updated == 0)
        {
          throw new Exception();
        }        
                
        // Read back after the deduction, inside the same transaction, so the returned balances
        // already reflect this purchase.
        Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM Balances WHERE PlayerAccountNumber=?", playerAccountNumber);
        if (row != null)
        {
          result.cashableCashBalance = row.getBIGINT("CashableCashBalance");
          result.nonCashableCashBalance = row.getBIGINT("NonCashableCashBalance");
          result.pointBalance = row.getBIGINT("PointBalance");
          
          result.bingoBalance = row.getBIGINT("BingoBalance");
          result.skillBalance = row.getBIGINT("SkillBalance");
        }
                
        // add player transaction record
        result.playerTransactionID = SqlUtils.insertAndGetLongKey(parent, accessor, "PlayerTransactions",
            new NameObject("CashableCash", amount),
            new NameObject("NonCashableCash", 0),
            new NameObject("Points", 0),
            new NameObject("TransactionTypeValue", (short)PlayerTransactionType.Entry.getValue()),
            new NameObject("PlayerAccountNumber", playerAccountNumber),
            new NameObject("CashableCashBalance", result.cashableCashBalance),
            new NameObject("NonCashableCashBalance", result.nonCashableCashBalance),
            new NameObject("PointBalance", result.pointBalance),
            new NameObject("CashierID", session.getUserInfo().getId()),
            new NameObject("ProductTypeValue", (short)productType.getValue()),
            new NameObject("Created", nowTs)
            );  
        
        // handle community prize contribution if a community prize is defined
        CommunityPrizeDefinition communityPrize = service.getCommunityPrizeDefinition();
        if (communityPrize != null)
        {
          // The contribution is rounded to a whole unit. For example, a ratio of 0.05 on an amount
          // of 1234 gives 61.7, which rounds to 62.
          service.contributeToCommunityPrize(parent, accessor, nowTs, Math.round(communityPrize.contributionRatio * amount));          
        }  
        
        PurchaseItemState itemState = session.getPurchaseItemState();        
        // Skills gets one ActivityPlays row per unit bought, each tagged with its GameID. For
        // example, an item with count 3 inserts three rows.
        if (itemState.productType == ProductType.Skills)
        {
          for (PurchaseItem item : itemState.items)
          {
            if (item.count > 0)
            {
              for (int i = 0; i < item.count; i++)
              {                    
                  SqlUtils.insertAndGetLongKey(parent, accessor, "ActivityPlays", 
                      new NameObject("Created", nowTs),
                      new NameObject("PlayerAccountNumber", playerAccountNumber),
                      new NameObject("ProductTypeValue", (short)itemState.productType.getValue()),
                      new NameObject("ItemCount", 0),
                      new NameObject("GameID", item.id),
                      new NameObject("PurchasePlayerTransactionID", result.playerTransactionID)
                      );                
              }
            }
          }
        }
        else
        {
          // Other product types get a single ActivityPlays row with no GameID. It is written
          // whenever the item list is non-empty, even if every count is zero.
          if (itemState.items.size() > 0)
          {
            SqlUtils.insertAndGetLongKey(parent, accessor, "ActivityPlays", 
                new NameObject("Created", nowTs),
                new NameObject("PlayerAccountNumber", playerAccountNumber),
                new NameObject("ProductTypeValue", (short)itemState.productType.getValue()),
                new NameObject("ItemCount", 0),
                new NameObject("PurchasePlayerTransactionID", result.playerTransactionID)
                );
          }
        }        

        // commit and finish        
        cashDrawerTransaction.commit();
      }      
    }
    return result;   
  }
  
  
  
  // Completes the purchase held in the session. It closes the player's open sessions, charges the
  // balance, prints a receipt and shows the success dialog while hiding the confirm dialog.
  @POST
  @Path("/player/purchaseBingo")
  @Filters(SessionFilter.class)
  @AllowGroups
  public DocumentResult purchaseBingoGame(Trace parent, @StateParam UserSession session, @QueryParam("playerAccountNumber") long playerAccountNumber) throws Throwable
  {
    PurchaseItemState state = session.getPurchaseItemState();
    long total = state.getTotal();
    state.getTotal();
    PlayerInfo info = getPlayerInfo(parent, playerAccountNumber);
    
    // close any open sessions
    int closeSessionRows = 0;    
    Timestamp nowTs = SqlUtils.now();
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {        
      // Closes open terminal sessions before the purchase. This runs on its own accessor, outside
      // the purchase transaction, so the sessions stay closed even if the purchase below throws.
      closeSessionRows = accessor.executeUpdate(parent,  null,  "UPDATE Sessions SET Closed=? WHERE PlayerAccountNumber=? AND Closed IS NULL", nowTs, playerAccountNumber);
    }
    
    // Throws when the balance is insufficient. In that case nothing is printed and no result is
    // returned to the client.
    UserPageController.TransactionResult result = bingoPurchase(
      parent, 
      session,
      total, 
      playerAccountNumber, 
      info.PIN,
      state.productType);
    
    // print the purchase receipt
    ReceiptPrinter printer = new ReceiptPrinter(session);
    printer.printHeader(parent);
    printer.printPlayerAction("Purchase Receipt");
    
    String partialPIN = Service.buildPartialPIN(info.PIN);
    printer.printPlayerInformation(info.firstName, info.lastName, partialPIN);
    
    // Uses 0 when the stored start-of-day offset is absent or not a number.
    long startOfDayOffset = TypeUtils.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0L);
    printer.printGamingDay(startOfDayOffset, service.getTimeZone());
    printer.newLine();
    
    for (PurchaseItem item : state.items)
    {
      if (item.count > 0)
      {
        long amount = ((long)item.count) * item.value;
        printer.printLeftRight(item.count + " x " + item.name, FormattingUtils.formatCash(amount));
      }
    }
    
    printer.printSumLine();
    printer.printLeftRight("Purchase", FormattingUtils.formatCash(total));
    printer.newLine();
    
    printer.printLeftRight("Points", FormattingUtils.formatThousands(result.cashableCashBalance));
    printer.printLeftRight("Bingo GC Balances", FormattingUtils.formatCash(result.bingoBalance));
    printer.printLeftRight("Skill GC Balances", FormattingUtils.formatCash(result.skillBalance));
    
  
    
    DocumentResult documentResult = new DocumentResult();
    Item resultContainer = new Item();   
  
    
    NameValueContainer table = resultContainer.returnAddInner(new NameValueContainer(DeviceClass.md, 6));
    table.add("Purchase", FormattingUtils.formatCash(total));
    table.add("Point Balance", FormattingUtils.formatThousands(result.cashableCashBalance));
    table.add("Bingo GC Balance", FormattingUtils.formatCash(result.bingoBalance));
    table.add("Skill GC Balance", FormattingUtils.formatCash(result.skillBalance));
    
    
    // closeSessionRows counts the sessions closed above. The player is warned only when at least
    // one was open.
    if (closeSessionRows > 0)
    {
      resultContainer.addInner(new Alert().addInner("Existing game terminal session closed. Player needs to login again to play.").color(StyleColor.warning));
    }
    
    printer.printCashierTransactionFooter(result.cashDrawerTransactionID, FormattingUtils.formatAsShortLocalDateTime(System.currentTimeMillis(), service.getTimeZone()));
    printer.printPlayerTransaction(result.playerTransactionID);
    

    documentResult.setHtml("successText", resultContainer);
    documentResult.setModalOption("success", ModalOption.show);
    documentResult.setModalOption("modal", ModalOption.hide);
    // The client runs window.external.PrintDocument with the receipt commands collected by the
    // printer.
    documentResult.setScript(HtmlUtils.returnFunction("window.external.PrintDocument", printer.getClientPrintCommands()));
    return documentResult;
  }  
  
  // Upper bound on the entries an item may reach when its existing entries and the units in the
  // current purchase are added together.
  int maxEntries = 10000;
  
  
  // Lists up to 1000 player transactions from the last 60 days. Entry rows get a Void button while
  // inside the void window.
  @GET
  @Path("/player/transactions/view")
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element viewPlayerAccount(Trace parent, @StateParam UserSession session, @QueryParam("playerAccountNumber") long playerAccountNumber) throws Throwable
  {            
    GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "PLAYER TRANSACTIONS");

    ((Container)page.container().d_flex()).justify_content(Justify.center);
    
    form_post form = new form_post().action("/player/account/lookup/PIN");
    page.container().addInner(form);
            
    CardDocument card = createWideCardDocument("PLAYER TRANSACTIONS");
    form.addInner(card);
    
    KeyValueForm keyValue = new KeyValueForm();    
    card.body().addInner(keyValue);    
    
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {                     
      // transactions of the last 60 days, at most 1000
      RowSet rowSet = accessor.executeQuery(parent, null, "SELECT TOP(?) KioskDeviceName,PlayerTransactions.ID,PlayerTransactions.Created,ProductTypeValue,ExternalTransactionID,TransactionTypeValue,CashableCash,[User] AS UserName FROM PlayerTransactions LEFT JOIN users ON users.id=PlayerTransactions.CashierID WHERE PlayerAccountNumber=? AND PlayerTransactions.Created>? ORDER BY Created DESC", 1000, playerAccountNumber, new Timestamp(System.currentTimeMillis()-60*24*3600*1000L)); 
      {
        DataTableOptions _options = new DataTableOptions();
        _options.pageLength = 10;
        // Rows start ordered by column 0, the Created column, newest first.
        _options.order(new DataTableColumnOrder(0, DataTableOrder.desc));
        DataTableBootstrap4 box = new DataTableBootstrap4(_options);
        card.body().addInner(box);           
        box.setHeaderWithBlankColumnsNotOrderable(new Item().text(TextAlign.right).addInner("Created").mr(3),
            new Item().text(TextAlign.right).addInner("PTX").mr(3),
            new Item().text(TextAlign.right).addInner("Transaction").mr(3),
            new Item().text(TextAlign.right).addInner("Type").mr(3),
            new Item().text(TextAlign.right).addInner("Cashier/Kiosk").mr(3),
            new Item().text(TextAlign.right).addInner("Amnt").mr(3),
            "",
            "");  
        
        long now = System.currentTimeMillis();        
        for (Row row : rowSet.rows())
        {
          long id = row.getBIGINT("ID");  
          
          PlayerTransactionType type = PlayerTransactionType.fromValue(row.getSMALLINT("TransactionTypeValue"));
          // Rows whose transaction type value is not recognized are skipped entirely.
          if (type == null)
            continue;
          
          Short productTypeValue = row.getNullableSMALLINT("ProductTypeValue");
          if (productTypeValue == null)
          {
            // no product type on the transaction: take it from the matching activity play, if any
            Row activityRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM ActivityPlays WHERE PlayerTransactionID=?", id);
            if (activityRow != null)
            {
              productTypeValue = activityRow.getNullableSMALLINT("ProductTypeValue");
            }
          }
          ProductType productType = null;
          // A transaction with no product type, on the row itself or on a matching activity play,
          // is shown as Bingo.
          if (productTypeValue == null)
            productType = ProductType.Bingo;
          else
            productType = ProductType.fromValue(productTypeValue);
            
          TableRow tr = new TableRow();          
          long created = row.getTIMESTAMP("Created").getTime();
          // data-sort holds epoch milliseconds, so the table sorts by time rather than by the
          // formatted date text.
          tr.add(new td().addInner(new Item().text(TextAlign.right).addInner(FormattingUtils.formatAsShortLocalDateTime(created, service.getTimeZone()))).attr("data-sort", created));
          long amount = row.getBIGINT("CashableCash");
          tr.add(new Item().text(TextAlign.right).addInner(id));
          tr.add(new Item().text(TextAlign.center).addInner(type));
          switch (type)
          {
            case Entry:
            case VoidEntry:            
            case VoidedEntry:                
              tr.add(new Item().text(TextAlign.center).addInner(productType));
              break;
            default:
              tr.add("");
              break;
          }
          
          String source = row.getVARCHAR("UserName"); 
          if (source == null)
          {
            // kiosk device names are colon separated; show only the first part
            source = row.getVARCHAR("KioskDeviceName");
            if (source != null)
            {
              String[] parts = Utils.split(source, ':');
              source = parts[0];
            }
          }
          
          tr.add(new Item().text(TextAlign.center).addInner(source));
          tr.add(new Item().text(TextAlign.right).addInner(FormattingUtils.formatCash(amount)));
          switch (type)
          {
            case Entry:          
              // voidWindow is in milliseconds, and a value of 0 or less means entries never
              // expire. For example, with a window of 600000 (10 minutes), an entry created 11
              // minutes ago shows the expired badge instead of a Void button.
              if ((voidWindow > 0) && ((now - created) > voidWindow))
              {                                
                tr.add(new Badge().addInner("Void Window Expired").color(StyleColor.info));
              }
              else
              {
                Button voidButton = new Button().w(100).deviceClass(DeviceClass.sm).addInner("Void").color(StyleColor.warning);
                tr.add(voidButton.onclick(new CallBuilder().js_post(new PathAndQuery("/record/player/account/voidTransaction/confirm").addQuery("playerAccountNumber", playerAccountNumber).addQuery("id", id))));
              }
              // Every row must have 8 cells to match the 6 headed columns plus 2 blank ones. The
              // Entry branch adds the button or badge and one blank cell.
              tr.add("");
              break;
            case VoidEntry:
            case VoidedEntry:
            default:
              // Two blank cells keep non-Entry rows at the same 8-cell width.
              tr.add("");
              tr.add("");
              break;
          }
          box.addRow(tr);
        }
        
        card.body().addInner(new p());
        card.body().addInner(createFormBackToPlayerAccountButton(playerAccountNumber, false));
        page.body().addInner(new Item().id("pageModalHtml"));
      }
    }
    return page;
  }
}
