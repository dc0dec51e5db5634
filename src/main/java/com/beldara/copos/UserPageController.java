/*
 * Serves the cashier routes as annotated handlers, each building a UserPage through createPage and
 * borrowing cards, buttons and player pages from a GameRecordController on the same Service. A
 * cashier login opens a CashDrawerSessions row, a zero CashDrawerAmounts row for each denomination
 * and an opening fill, then stores the session id and balance on the UserSession; every later
 * drawer route reads that id from the session. Draws, returns and cash purchases use the
 * denomination pad: the browser posts the TransactionState JSON with one action, the server
 * answers with a DocumentResult that redraws the pad, and only a confirm writes. Each write moves
 * CashDrawerAmounts by sign and refreshes the session's cached balance from getCashDrawerStatus.
 */
package com.beldara.copos;

import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.cogas.PlayerDesignation;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.common.ui.FormControlInputText;
import com.beldara.common.users.Role;
import com.beldara.common.users.UserInfo;
import com.beldara.copos.GameRecordController.CashDrawerSessionResult;
import com.beldara.copos.GameRecordController.TransactionState;
import com.beldara.messaging.pos.CashDrawerTransactionType;
import com.beldara.messaging.pos.PlayerState;
import com.beldara.messaging.pos.TransactionType;
import com.beldara.ui.FormattingUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ralledor.core.NameObject;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.Col;
import org.ralledor.html.bootstrap4.InputCheckbox;
import org.ralledor.html.bootstrap4.InputNumber;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.Select;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.ext.ModalDocument;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.elements.Element;
import org.ralledor.html.ext.Content;
import org.ralledor.html.ext.FormQueryBuilder;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.CallBuilder;
import org.ralledor.html.remoting.DocumentResult;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.remoting.ModalOption;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.h3;
import org.ralledor.html.tags.input_hidden;
import org.ralledor.html.tags.input_password;
import org.ralledor.html.tags.option;
import org.ralledor.html.tags.p;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.http.server.Context;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.JSONPatchContentReader;
import org.ralledor.http.server.Response;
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
import org.ralledor.services.AbnormalSessionHandler;
import org.ralledor.services.AllowGroups;
import org.ralledor.services.Session;
import org.ralledor.services.SessionFilter;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.NetUtils;
import org.ralledor.utils.TypeUtils;

/**
 * The cashier side of the point of sale, the routes UserPage links to: sign in on a cash drawer and sign out,
 * player accounts and the POS player page, draws, returns and status of the drawer, devices and site values,
 * the game catalogue, cashier accounts, community prize contributions and abandoned kiosk transactions. It
 * also gives the balances a transaction leaves, the totals of a cash drawer session, and the answer to a
 * request that has no valid session, which sends the browser to the login page.
 */
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({JSONContentReader.class, JSONPatchContentReader.class})
@ContentWriters({JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class})
@Filters({})
public class UserPageController implements AbnormalSessionHandler
{
  // Every handler reaches the database connector, the sessions, the users, the key value store,
  // the time zone and the limits through this service.
  private final Service service;
  // The clerk station's pages and helpers, which the cashier pages reuse. This instance serves no
  // route of its own.
  private final GameRecordController gameRecordController;

  // The bills and coins of the denomination pad in cents, and the TransactionState counters that
  // count them, in the same order.
  static final long[]   DENOMINATIONS = { 10000, 5000, 2000, 1000, 500, 200, 100, 25, 10, 5, 1 };
  // COUNTERS[i] is at once the public long field of TransactionState that count() and doLogin
  // reach by reflection, the login form's input name and the pad button's id. Renaming a field
  // therefore fails only at run time.
  static final String[] COUNTERS      = { "b100", "b50", "b20", "b10", "b5", "b2", "b1", "c25", "c10", "c5", "c1" };

  // The site values the service reads from the key value store, with their labels.
  static final String[] SITE_KEYS   = { "siteName", "street", "city", "state", "zip", "contact", "startOfDayOffset" };
  // SITE_LABELS[i] labels SITE_KEYS[i], and doConfiguration writes only keys found in SITE_KEYS.
  static final String[] SITE_LABELS = { "Site Name", "Street", "City", "State", "Zip", "Contact", "Start of Day Offset (minutes)" };

  // The helper controller is built on this same service, so both read the same connector and
  // settings.
  public UserPageController(Service service) throws Throwable
  {
    this.service = service;
    this.gameRecordController = new GameRecordController(service);
  }

  // The balances after a player transaction, and the ids of the rows it wrote.
  static class TransactionResult
  {
    /**
     * The five balances are read back from Balances after the update, inside the purchase's
     * transaction, so they already include the purchase.
     */
    public long cashableCashBalance;
    public long nonCashableCashBalance;
    public long pointBalance;
    public long bingoBalance;
    public long skillBalance;
    /**
     * Both ids are printed on the purchase receipt: the player transaction's own line, and the
     * cashier footer's drawer transaction.
     */
    public long playerTransactionID;
    public long cashDrawerTransactionID;
  }

  // Totals of one cash drawer session in cents, as getCashDrawerStatus sums them, for showSession
  // and printSession.
  static class CashDrawerStatus
  {
    /**
     * What the drawer holds now: the sum of Denomination*Count over the session's
     * CashDrawerAmounts rows.
     */
    public long cashDrawerAmount = 0;
    
    public long totalBleeds      = 0;
    public long totalDeposits    = 0;
    public long totalFills       = 0;
    public long totalWithdrawals = 0;
    public long openingAmount    = 0;
    public long totalVoids       = 0;

    /**
     * The number of PINs rows tied to this cash drawer session, which createPlayer adds to through
     * service.createPIN.
     */
    public int  PINsCreated;
  }

  // Reads the totals for one cash drawer session. Amounts are in the units of Denomination*Count.
  CashDrawerStatus getCashDrawerStatus(Trace parent, Accessor accessor, long cashDrawerSessionID) throws Throwable
  {
    CashDrawerStatus status = new CashDrawerStatus();

    // COUNT(*) always yields one row, so row is not null here, and a session without PINs gives 0.
    Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT Count(*) AS PINsCreated FROM PINs WHERE CashDrawerSessionID=?", cashDrawerSessionID);
    status.PINsCreated = row.getINTEGER("PINsCreated");

    // SUM with GROUP BY returns no row when the session has no amounts, so the total stays 0 then.
    row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT SUM(Denomination*Count) AS Amount FROM CashDrawerAmounts WHERE SessionID=? Group BY SessionID", cashDrawerSessionID);
    status.cashDrawerAmount = 0;
    if (row != null)
      status.cashDrawerAmount = row.getBIGINT("Amount");

    // The inner join drops transactions that have no amount rows. ORDER BY ID makes row 0 the
    // session's earliest transaction.
    RowSet rows = accessor.executeQuery(parent, null, "SELECT ExternalTransaction,ExternalTransactionID,CashDrawerTransactions.Created,TransactionTypeValue,Amount FROM CashDrawerTransactions JOIN (SELECT SUM(Denomination*Count) AS Amount,TransactionID FROM CashDrawerTransactionAmounts GROUP BY TransactionID) AS A on CashDrawerTransactions.ID=A.TransactionID WHERE CashDrawerSessionID=? ORDER BY CashDrawerTransactions.ID", cashDrawerSessionID);
    // i counts rows of the joined result, so i == 0 is the earliest transaction that has amount
    // rows.
    for (int i = 0; i < rows.rows().length; i++)
    {
      row = rows.getRow(i);
     
      CashDrawerTransactionType type = CashDrawerTransactionType.fromValue(row.getSMALLINT("TransactionTypeValue"));
      
      // Amount is this transaction's own Denomination*Count sum; for example three $20 bills and
      // one $5 bill give 3×2000 + 1×500 = 6500 cents.
      long amount = row.getBIGINT("Amount");

      switch (type)
      {
      case Bleed:
        status.totalBleeds += amount;
        break;
      case Deposit:
        status.totalDeposits += amount;
        break;
      // doLogin writes the opening fill as the session's first transaction, so row 0 is that fill.
      // For example, fills of 20000 and then 5000 give openingAmount 20000 and totalFills 5000.
      case Fill:
        // the first fill of the session is its opening amount
        if (i == 0)
          status.openingAmount = amount;
        else
          status.totalFills += amount;
        break;
      case Withdrawal: // check for Void
        // A withdrawal counts as a void only when it links to a Player transaction that exists and
        // is a VoidedWithdrawal. Any other case falls through to totalWithdrawals.
        String externalTransaction = row.getVARCHAR("ExternalTransaction");
        // writeCashDrawerTransaction sets ExternalTransaction to "Player" only when it is given a
        // player transaction id.
        if ("Player".equals(externalTransaction))
        {
          // The id was stored as text, and it is passed back to the PlayerTransactions query in
          // that form.
          String externalTransactionID = row.getVARCHAR("ExternalTransactionID");
          if (externalTransactionID != null)
          {
            // Each linked withdrawal costs one more query, run on the same accessor.
            Row playerRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT TransactionTypeValue FROM PlayerTransactions WHERE ID=?", externalTransactionID);
            if (playerRow != null)
            {              
              TransactionType transactionType = TransactionType.fromValue(playerRow.getSMALLINT("TransactionTypeValue"));
              if (transactionType == TransactionType.VoidedWithdrawal)
              {
                status.totalVoids += amount;
                // This break leaves the switch, so a voided withdrawal is never also counted in
                // totalWithdrawals.
                break;
              }
            }
          }
        }

        // Reached by plain withdrawals, and by linked ones whose player transaction is missing or
        // is not a VoidedWithdrawal.
        status.totalWithdrawals += amount;
        break;
      // Any other transaction type adds to no total here; it still shows in cashDrawerAmount
      // through the drawer counts.
      default:
        break;
      }
    }

    return status;
  }

  // A missing, expired or refused session goes back to the login page.
  @Override
  public Response<?> onAbnormalSession(Trace trace, Context context, Session session) throws Throwable
  {
    // A 302 with a Location header makes the browser load the login form instead of the page it
    // asked for.
    context.getHttpServletResponse().setHeader("Location", "/login");
    return new Response<Void>(HttpServletResponse.SC_FOUND);
  }

  String now()
  {
    // The current time in the service's time zone, used on receipt footers.
    return FormattingUtils.formatAsShortLocalDateTime(System.currentTimeMillis(), service.getTimeZone());
  }

  // The count of the i-th denomination in the pad state.
  static long count(TransactionState state, int i) throws Exception
  {
    // Reads the public long field named COUNTERS[i], so i must lie in 0..10 and follow
    // DENOMINATIONS; for example i = 7 reads c25, the count of 25-cent coins. A renamed field
    // throws here.
    return TransactionState.class.getField(COUNTERS[i]).getLong(state);
  }

  // Writes one cash drawer transaction with an amount row for each counted denomination, and moves
  // the drawer's counts by sign (1 into the drawer, -1 out of it). An empty count writes its zero rows,
  // so an opening of $0.00 still stands as the session's first fill.
  long writeCashDrawerTransaction(Trace parent, Accessor accessor, long cashDrawerSessionID, CashDrawerTransactionType type, TransactionState state, int sign, Long playerTransactionID) throws Throwable
  {
    // The external pair is either both null or "Player" with the player transaction id as text,
    // which getCashDrawerStatus reads to find voided withdrawals.
    long transactionID = SqlUtils.insertAndGetLongKey(parent, accessor, "CashDrawerTransactions", new NameObject("TransactionTypeValue", type.getValue()), new NameObject("CashDrawerSessionID", cashDrawerSessionID), new NameObject("Created", SqlUtils.now()),
        new NameObject("ExternalTransaction", playerTransactionID == null ? null : "Player"), new NameObject("ExternalTransactionID", playerTransactionID == null ? null : playerTransactionID.toString()));
    for (int i = 0; i < DENOMINATIONS.length; i++)
    {
      long count = count(state, i);
      // For example, two $20 bills and one $1 bill write rows only for 2000×2 and 100×1. With a
      // zero total, every denomination gets a zero row, so the inner join in getCashDrawerStatus
      // keeps the transaction.
      if (count > 0 || state.getTotal() == 0)
      {
        SqlUtils.insert(parent, accessor, "CashDrawerTransactionAmounts", new NameObject("TransactionID", transactionID), new NameObject("Denomination", DENOMINATIONS[i]), new NameObject("Count", count));
        // This relies on the zero CashDrawerAmounts row that doLogin inserts for each
        // denomination; without it the update changes nothing. For example, a return of three $5
        // bills with sign -1 adds -3 to the 500 row.
        accessor.executeUpdate(parent, null, "UPDATE CashDrawerAmounts SET [Count]=[Count]+? WHERE SessionID=? AND Denomination=?", sign * count, cashDrawerSessionID, DENOMINATIONS[i]);
      }
    }
    return transactionID;
  }

  // The drawer's count of each denomination, in the order of DENOMINATIONS.
  long[] getCashDrawerCounts(Trace parent, Accessor accessor, long cashDrawerSessionID) throws Throwable
  {
    // Denominations with no CashDrawerAmounts row stay at 0.
    long[] counts = new long[DENOMINATIONS.length];
    // Matching each row against DENOMINATIONS puts the counts in pad order whatever order the
    // query returns.
    for (Row row : accessor.executeQuery(parent, null, "SELECT Denomination,[Count] FROM CashDrawerAmounts WHERE SessionID=?", cashDrawerSessionID).rows())
      for (int i = 0; i < DENOMINATIONS.length; i++)
        if (DENOMINATIONS[i] == row.getINTEGER("Denomination"))
          counts[i] = row.getBIGINT("Count");
    return counts;
  }

  void printSession(ReceiptPrinter printer, String action, CashDrawerStatus status)
  {
    // Arguments go in the order opening, bleeds, fills, deposits, withdrawals, balance; voids and
    // PINs created are not printed.
    printer.printSession(action, FormattingUtils.formatCash(status.openingAmount), FormattingUtils.formatCash(status.totalBleeds), FormattingUtils.formatCash(status.totalFills),
        FormattingUtils.formatCash(status.totalDeposits), FormattingUtils.formatCash(status.totalWithdrawals), FormattingUtils.formatCash(status.cashDrawerAmount));
  }

  void showSession(KeyValueForm form, CashDrawerStatus status)
  {
    // Unlike printSession, the screen also shows voids and PINs created.
    form.add("Opening Amount", FormattingUtils.formatCash(status.openingAmount));
    form.add("Total Fills", FormattingUtils.formatCash(status.totalFills));
    form.add("Total Bleeds", FormattingUtils.formatCash(status.totalBleeds));
    form.add("Total Deposits", FormattingUtils.formatCash(status.totalDeposits));
    form.add("Total Withdrawals", FormattingUtils.formatCash(status.totalWithdrawals));
    form.add("Total Voids", FormattingUtils.formatCash(status.totalVoids));
    form.add("PINs Created", status.PINsCreated);
    form.add("Cash Drawer Balance", FormattingUtils.formatCash(status.cashDrawerAmount));
  }

  // A null session builds a page that has no session, which login and doLogout use.
  UserPage createPage(UserSession session) throws Throwable
  {
    UserPage page = new UserPage(service, session);
    page.container().d_flex().justify_content(Justify.center);
    return page;
  }

  // The login form: user, password, the drawer to open and the opening count. doLogin answers it,
  // and on failure shows this form again with the error text.
  @GET
  @Path("/login")
  public Element login(Trace parent, Context context, @QueryParam("error") String error) throws Throwable
  {
    UserPage page = createPage(null);

    // The form posts to the same path, which routes to doLogin.
    form_post form = new form_post().action("/login");
    page.container().addInner(form);

    CardDocument card = gameRecordController.createCardDocument("LOGIN");
    form.addInner(card);

    KeyValueForm inputForm = new KeyValueForm();
    card.body().addInner(inputForm);

    // The error text is escaped before it goes into the alert.
    if (error != null)
      inputForm.add(null, new Alert().addInner(HtmlUtils.toHtmlText(error)).dismissible().color(StyleColor.danger));

    inputForm.add("User", new FormControlInputText().name("user").placeholder("User").autofocus());
    inputForm.add("Password", new input_password().name("password").placeholder("Password").addClass("form-control"));

    // A cashier opens a session on the drawer chosen here, with the count of its bills and coins.
    Select cashDrawers = new Select().name("cashDrawerID").form_control();
    // The drawer list is one query straight on the connector, ordered by id; an empty table leaves
    // the select empty, so no cashDrawerID is posted.
    for (Row row : service.getConnector().executeQuery(parent, null, "SELECT ID,[Name] FROM CashDrawers ORDER BY ID").rows())
      cashDrawers.returnAddInner(new option()).value(row.getBIGINT("ID")).addInner(row.getVARCHAR("Name"));
    inputForm.add("Cash Drawer", cashDrawers);
    inputForm.add(null, "Opening Count");
    // Each input is named COUNTERS[i] and starts at 0, and doLogin reads it back under the same
    // name.
    for (int i = 0; i < DENOMINATIONS.length; i++)
      inputForm.add(FormattingUtils.formatCash(DENOMINATIONS[i]), new InputNumber().name(COUNTERS[i]).value(0).form_control());

    inputForm.add(null, gameRecordController.createFormSubmitButton("LOG IN"));
    return page;
  }

  // Checks the credentials and the role, opens the cashier's drawer session when the user is a
  // cashier, registers the UserSession, sets the token cookie and answers with the home page.
  @POST
  @Path("/login")
  public Element doLogin(Trace parent, Context context, @QueryParam("user") String user, @QueryParam("password") String password, @QueryParam("cashDrawerID") Long cashDrawerID) throws Throwable
  {
    HttpServletRequest request = context.getHttpServletRequest();
    // The closest client host identifies the device, and it is stored on both the UserSession and
    // the cash drawer session.
    String deviceUniqueID = NetUtils.getClosestClientRemoteHost(request);

    // A null result covers both an unknown user and a wrong password, and both get the same
    // message.
    UserInfo userInfo = service.getUserController().login(parent, user, password);
    if (userInfo == null)
      return login(parent, context, "Unable to login. Invalid user or password.");

    // The roles the menus of UserPage serve; a cashier's session is a cash drawer session.
    boolean cashier = userInfo.hasRole(Role.Cashier);
    // A Cashier, Manager or Clerk passes. Cashier wins over the other roles, so a user who is both
    // Manager and Cashier gets a cash drawer session.
    if (!cashier && !userInfo.hasRole(Role.Manager) && !userInfo.hasRole(Role.Clerk))
      return login(parent, context, "Unable to login.");

    // Only cashiers need a drawer; a manager or clerk logs in without one.
    if (cashier && cashDrawerID == null)
      return login(parent, context, "Unable to login. No cash drawer selected.");

    String token = service.generateSessionToken();
    // The last argument marks a cashier session, which userMain, logout and doLogout test.
    UserSession session = new UserSession(this.service, token, userInfo, 0, deviceUniqueID, cashier);

    ReceiptPrinter printer = null;
    if (cashier)
    {
      // Opening counts are read from the request under the same names as the login inputs, with 0
      // as the default.
      TransactionState opening = new TransactionState();
      for (int i = 0; i < COUNTERS.length; i++)
        TransactionState.class.getField(COUNTERS[i]).setLong(opening, TypeUtils.parseLong(request.getParameter(COUNTERS[i]), 0));

      long cashDrawerSessionID;
      long transactionID;
      // The session row, the zero counts and the opening fill commit together; if a step throws,
      // commit is never reached.
      try (Accessor accessor = service.getConnector().openAccessor(parent))
      {
        try (Transaction transaction = accessor.beginTransaction("OpenCashDrawerSession"))
        {
          cashDrawerSessionID = SqlUtils.insertAndGetLongKey(parent, accessor, "CashDrawerSessions", new NameObject("CashierID", userInfo.getId()), new NameObject("CashDrawerID", cashDrawerID),
              new NameObject("DeviceUniqueID", deviceUniqueID), new NameObject("Opened", SqlUtils.now()));
          // The zero rows come first so that the UPDATE in writeCashDrawerTransaction finds a row
          // for every denomination.
          for (long denomination : DENOMINATIONS)
            SqlUtils.insert(parent, accessor, "CashDrawerAmounts", new NameObject("SessionID", cashDrawerSessionID), new NameObject("Denomination", denomination), new NameObject("Count", 0));
          // The session's first fill is its opening amount.
          transactionID = writeCashDrawerTransaction(parent, accessor, cashDrawerSessionID, CashDrawerTransactionType.Fill, opening, 1, null);
          transaction.commit();
        }
      }
      // From here on every drawer route reads this id from the session.
      session.setCashDrawerSessionID(cashDrawerSessionID);
      // The cached balance starts at the opening total; for example, two $100 bills and five $20
      // bills give 30000 cents.
      session.setCashDrawerBalance(opening.getTotal());

      printer = new ReceiptPrinter(session);
      printer.printHeader(parent);
      printer.printOpenSession(FormattingUtils.formatCash(opening.getTotal()));
      printer.printCashierTransactionFooter(transactionID, now());
    }

    // The session is registered only after the drawer session has committed, so a failed open
    // leaves no session and no cookie.
    service.getSessionManager().addSession(parent, session);

    // Path "/" makes the browser send the token with every route of the site.
    Cookie tokenCookie = new Cookie("X-Token", token);
    tokenCookie.setPath("/");
    context.getHttpServletResponse().addCookie(tokenCookie);

    // The home page is built directly with the new session, in this same response.
    UserPage page = userMain(parent, session);
    // The opening receipt prints when the page loads, after callDelay.
    if (printer != null)
      page.body().onload(printer.getPrintFunction(gameRecordController.callDelay));
    return page;
  }

  // The home page shows the user's name, and for a cashier session the buttons for player accounts
  // and the drawer.
  @GET
  @Path("/user/main")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public UserPage userMain(Trace parent, @StateParam UserSession session) throws Throwable
  {
    UserPage page = createPage(session);

    CardDocument card = gameRecordController.createCardDocument("Home", 70);
    page.container().addInner(card);
    // The name is escaped before it is shown.
    card.body().addInner(new h3().addInner(HtmlUtils.toHtmlText(session.getUserInfo().getFirstName() + " " + session.getUserInfo().getLastName())));

    // Manager and clerk sessions get only the name here; their menus come from UserPage.
    if (session.isCashierSession())
    {
      org.ralledor.html.bootstrap4.Row row = card.body().returnAddInner(new org.ralledor.html.bootstrap4.Row());
      row.returnAddInner(gameRecordController.createMainButton("Create Player Account", "/player/account/create"));
      row.returnAddInner(gameRecordController.createMainButton("Lookup Player", "/player/account/lookup"));
      row.returnAddInner(gameRecordController.createMainButton("Lookup Player By PIN", "/player/PIN/lookup"));
      row = card.body().returnAddInner(new org.ralledor.html.bootstrap4.Row());
      row.returnAddInner(gameRecordController.createMainButton("Draw", StyleColor.dark, "/user/cashDrawer/fill"));
      row.returnAddInner(gameRecordController.createMainButton("Return", StyleColor.dark, "/user/cashDrawer/bleed"));
      row.returnAddInner(gameRecordController.createMainButton("Cash Drawer Status", StyleColor.dark, "/user/cashDrawer/status"));
    }
    return page;
  }

  // The confirm page for logout; doLogout does the work when it posts.
  @GET
  @Path("/user/logout")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element logout(Trace parent, @StateParam UserSession session) throws Throwable
  {
    UserPage page = createPage(session);

    form_post form = new form_post().action("/user/logout");
    page.container().addInner(form);

    CardDocument card = gameRecordController.createNarrowCardDocument("LOGOUT");
    form.addInner(card);

    // The amount shown is the session's cached balance, which was last set by a drawer route.
    if (session.isCashierSession())
      card.body().addInner(new Alert().color(StyleColor.info).addInner("The cash drawer session closes with a return of " + FormattingUtils.formatCash(session.getCashDrawerBalance()) + "."));

    card.body().addInner(gameRecordController.createFormSubmitButton("LOGOUT"));
    return page;
  }

  // Closes the drawer session of a cashier, shows and prints its totals, then removes the
  // UserSession.
  @POST
  @Path("/user/logout")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element doLogout(Trace parent, @StateParam UserSession session, @QueryParam("bleed") boolean bleed) throws Throwable
  {
    // The page is built without a session because the session is about to end.
    UserPage page = createPage(null);

    CardDocument card = gameRecordController.createNarrowCardDocument("LOGGED OUT");
    page.container().addInner(card);

    if (session.isCashierSession())
    {
      long cashDrawerSessionID = session.getCashDrawerSessionID();
      CashDrawerSessionResult result;
      CashDrawerStatus status;
      try (Accessor accessor = service.getConnector().openAccessor(parent))
      {
        // The status is read after the close on the same accessor, so it includes the closing
        // transaction. bleed is passed on as received.
        result = gameRecordController.closeCashDrawerSession(parent, accessor, bleed, cashDrawerSessionID);
        status = getCashDrawerStatus(parent, accessor, cashDrawerSessionID);
      }

      KeyValueForm form = new KeyValueForm();
      card.body().addInner(form);
      form.add("Session ID", cashDrawerSessionID);
      // The closing amount comes from the close result, not from the status totals.
      form.add("Closing Amount", FormattingUtils.formatCash(result.bleedAmount));
      showSession(form, status);

      // The printer takes the session before the session is removed below.
      ReceiptPrinter printer = new ReceiptPrinter(session);
      printer.printHeader(parent);
      printSession(printer, "Session End", status);
      printer.printCashierTransactionFooter(result.transactionID, now());
      page.body().onload(printer.getPrintFunction(gameRecordController.callDelay));
    }

    card.body().addInner(gameRecordController.createFormLinkButton("GO TO LOGIN", StyleColor.success, "/login"));

    // The session is removed last, after everything that reads it has run.
    service.getSessionManager().removeSessionByToken(parent, session.getToken());
    return page;
  }

  // The denomination pad: a button for each bill and coin, UNDO and CLEAR, the total in "display",
  // the counted lines in "info" and the TransactionState, as JSON, in the hidden input "state". Each
  // button posts the query, which holds the state, to the path with its action.
  Item buildPad(UserPage page, FormQueryBuilder query, String path) throws Throwable
  {
    // query.value adds the hidden input to each button's post. The post therefore carries whatever
    // state formatPad last wrote there with setVal, starting from an empty state.
    query.value(page.body().returnAddInner(new input_hidden().value(HtmlUtils.toHtmlText(ObjectMapper.writeObjectToString(new TransactionState()))).id("state").name("state")));
    CallBuilder callBuilder = new CallBuilder();

    Item pad = new Item();
    pad.returnAddInner(new h3().id("display").addInner(FormattingUtils.formatCash(0)));
    org.ralledor.html.bootstrap4.Row row = null;
    for (int i = 0; i < DENOMINATIONS.length; i++)
    {
      // A new row starts every four buttons, so the 11 denominations fill rows of 4, 4 and 3; UNDO
      // takes the fourth slot of the third row, and CLEAR opens a fourth row.
      if (i % 4 == 0)
        row = pad.returnAddInner(new org.ralledor.html.bootstrap4.Row()).mt(2);
      // The button id is the counter name, so formatPad can address it through updateButton; a
      // click posts add with the denomination in cents.
      row.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(gameRecordController.createEntryPadButton()).color(StyleColor.primary).addInner(FormattingUtils.formatCash(DENOMINATIONS[i])).id(COUNTERS[i])
          .onclick(callBuilder.js_post(new PathAndQuery(path).addQuery("add", DENOMINATIONS[i]), query));
    }
    // UNDO and CLEAR start disabled, and formatPad enables them once the state's stack is not
    // empty.
    row.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(gameRecordController.createEntryPadButton()).color(StyleColor.warning).addInner("UNDO").id("undo").disabled()
        .onclick(callBuilder.js_post(new PathAndQuery(path).addQuery("undo", true), query));
    row = pad.returnAddInner(new org.ralledor.html.bootstrap4.Row()).mt(2);
    row.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(gameRecordController.createEntryPadButton()).color(StyleColor.warning).addInner("CLEAR").id("clear").disabled()
        .onclick(callBuilder.js_post(new PathAndQuery(path).addQuery("clear", true), query));
    // The "info" item receives the counted lines and the result alerts.
    pad.returnAddInner(new Item()).id("info").mt(2);
    pad.addInner(new p());
    return pad;
  }

  // The confirm button of a pad, enabled once something is counted.
  Button buildPadConfirmButton(FormQueryBuilder query, String path, String id, String label, Object... namesAndValues) throws Throwable
  {
    // The confirm flag is what lets a post write instead of only redrawing the pad.
    PathAndQuery pathAndQuery = new PathAndQuery(path).addQuery("confirm", true);
    // namesAndValues holds pairs: a String name, then a value. For example, "productType",
    // ProductType.Bingo adds productType=Bingo, and an odd count fails on the last name.
    for (int i = 0; i < namesAndValues.length; i += 2)
      pathAndQuery.addQuery((String) namesAndValues[i], namesAndValues[i + 1]);
    // The button starts disabled; formatPad enables it through its id once something is counted.
    Button button = new Button().addInner(label).color(StyleColor.success).w(100).mb(2).id(id).disabled();
    // The onclick runs disableButton's script and then the post, joined by ";".
    return button.onclick(gameRecordController.disableButton(button) + ";" + new CallBuilder().js_post(pathAndQuery, query));
  }

  // The state a pad posts, after its action: a denomination added, the last one undone, or all cleared.
  static TransactionState readPad(String stateText, Long add, boolean undo, boolean clear)
  {
    // A null state starts empty; otherwise the JSON the pad posted is read back.
    TransactionState state = stateText == null ? new TransactionState() : ObjectMapper.readObject(stateText, TransactionState.class);
    // The actions apply in the order add, undo, clear; add goes to state.add2.
    if (add != null)
      state.add2(add);
    if (undo)
      state.undo();
    if (clear)
      state.clear();
    return state;
  }

  // Shows the pad state: the total, the counted lines, UNDO, CLEAR and the confirm buttons, and with
  // leftOver (the room left for each denomination) the denomination buttons that still fit.
  DocumentResult formatPad(TransactionState state, long[] leftOver, String... confirmIDs) throws Throwable
  {
    DocumentResult result = new DocumentResult();
    // The display shows the running total, for example $45.00 for 4500 cents.
    result.setHtml("display", FormattingUtils.formatCash(state.getTotal()));
    // The hidden "state" input is rewritten with the new state, so the next click posts it back.
    result.setVal("state", ObjectMapper.writeObjectToString(state));

    Content content = new Content();
    for (int i = 0; i < DENOMINATIONS.length; i++)
    {
      // A counted line is added for each denomination.
      gameRecordController.displayState(content, count(state, i), DENOMINATIONS[i]);
      // With leftOver null, as on the purchase page, the denomination buttons are left as they
      // are.
      if (leftOver != null)
        gameRecordController.updateButton(result, COUNTERS[i], leftOver[i], DENOMINATIONS[i]);
    }
    result.setHtml("info", content);

    // UNDO, CLEAR and every confirm button are disabled while nothing is counted.
    boolean empty = state.stack.length == 0;
    for (String id : new String[] { "undo", "clear" })
      result.setProp(id, "disabled", empty);
    for (String id : confirmIDs)
      result.setProp(id, "disabled", empty);
    return result;
  }

  // The draw and return page: the session's cached balance in the "balance" alert, the pad, and
  // one confirm button. All of them post to path, where cashDrawerAction answers.
  Element cashDrawerPage(Trace parent, UserSession session, String title, String path, String label) throws Throwable
  {
    UserPage page = createPage(session);

    CardDocument card = gameRecordController.createCardDocument(title, 42);
    page.container().addInner(card);
    card.body().addInner(new Alert().color(StyleColor.info).addInner("Cash Drawer Balance " + FormattingUtils.formatCash(session.getCashDrawerBalance())).id("balance"));

    FormQueryBuilder query = new FormQueryBuilder();
    card.body().addInner(buildPad(page, query, path));
    card.body().addInner(buildPadConfirmButton(query, path, "submit", label));
    card.body().addInner(gameRecordController.createFormLinkButton("Home", StyleColor.dark, "/user/main"));
    return page;
  }

  // A fill (Draw) keeps the drawer within the maximum fill; a bleed (Return) takes out no more of a
  // denomination than the drawer holds.
  DocumentResult cashDrawerAction(Trace parent, UserSession session, CashDrawerTransactionType type, String stateText, Long add, boolean undo, boolean clear, boolean confirm) throws Throwable
  {
    // Folds this post's single action into the posted state before any check.
    TransactionState state = readPad(stateText, add, undo, clear);
    long cashDrawerSessionID = session.getCashDrawerSessionID();
    // The label is used in the transaction name, on the receipt and in messages.
    String action = type == CashDrawerTransactionType.Fill ? "Draw" : "Return";

    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      // previous is read from the database, not from the session's cache.
      long previous = getCashDrawerStatus(parent, accessor, cashDrawerSessionID).cashDrawerAmount;
      long[] counts = getCashDrawerCounts(parent, accessor, cashDrawerSessionID);
      long[] leftOver = new long[DENOMINATIONS.length];
      boolean refused = false;
      for (int i = 0; i < DENOMINATIONS.length; i++)
      {
        // For a fill, every denomination gets the same room: the maximum fill minus what is in the
        // drawer minus what is counted. For example, with a maximum of 500000, 300000 in the
        // drawer and 150000 counted, 50000 is left for each; at 210000 counted the room is -10000
        // and the fill is refused.
        if (type == CashDrawerTransactionType.Fill)
          leftOver[i] = (long) service.getMaxCashDrawerFill() - previous - state.getTotal();
        else
          leftOver[i] = (counts[i] - count(state, i)) * DENOMINATIONS[i];
        // One negative room refuses the whole transaction.
        refused |= leftOver[i] < 0;
      }

      // A post without confirm only redraws the pad and its buttons, and writes nothing.
      if (!confirm)
        return formatPad(state, leftOver, "submit");

      // A refused or empty count writes nothing and shows why in "info".
      if (refused || state.getTotal() == 0)
      {
        DocumentResult result = formatPad(state, leftOver, "submit");
        if (type == CashDrawerTransactionType.Fill)
          result.setHtml("info", new Alert().color(StyleColor.danger).addInner(action + " refused: the cash drawer holds at most " + FormattingUtils.formatCash((long) service.getMaxCashDrawerFill()) + "."));
        else
          result.setHtml("info", new Alert().color(StyleColor.danger).addInner(action + " refused: the cash drawer does not hold these bills and coins."));
        return result;
      }

      long transactionID;
      // The transaction is named CashDrawerDraw or CashDrawerReturn.
      try (Transaction transaction = accessor.beginTransaction("CashDrawer" + action))
      {
        // A fill adds the counts to the drawer and a return subtracts them.
        transactionID = writeCashDrawerTransaction(parent, accessor, cashDrawerSessionID, type, state, type == CashDrawerTransactionType.Fill ? 1 : -1, null);
        transaction.commit();
      }
      // current is read after the commit and refreshes the session's cached balance.
      long current = getCashDrawerStatus(parent, accessor, cashDrawerSessionID).cashDrawerAmount;
      session.setCashDrawerBalance(current);

      ReceiptPrinter printer = new ReceiptPrinter(session);
      printer.printHeader(parent);
      printer.printCashierAction(action, FormattingUtils.formatCash(previous), FormattingUtils.formatCash(state.getTotal()), FormattingUtils.formatCash(current));
      printer.printCashierTransactionFooter(transactionID, now());

      // The counts are read again after the write, so the room shown is for an empty pad; for
      // example, 3 $20 bills left give 6000 for a return.
      counts = getCashDrawerCounts(parent, accessor, cashDrawerSessionID);
      for (int i = 0; i < DENOMINATIONS.length; i++)
        leftOver[i] = type == CashDrawerTransactionType.Fill ? (long) service.getMaxCashDrawerFill() - current : counts[i] * DENOMINATIONS[i];
      // An empty state resets the display, the hidden state input and the buttons.
      DocumentResult result = formatPad(new TransactionState(), leftOver, "submit");
      result.setHtml("info", new Alert().color(StyleColor.success).addInner(action + " " + FormattingUtils.formatCash(state.getTotal()) + " done."));
      result.setHtml("balance", "Cash Drawer Balance " + FormattingUtils.formatCash(current));
      // The receipt prints when the browser runs the result's script.
      result.setScript(printer.getPrintFunction(gameRecordController.callDelay));
      return result;
    }
  }

  @GET
  @Path("/user/cashDrawer/fill")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element fill(Trace parent, @StateParam UserSession session) throws Throwable
  {
    // Draw is a fill, and the page posts to doFill.
    return cashDrawerPage(parent, session, "DRAW", "/user/cashDrawer/fill", "DRAW");
  }

  @POST
  @Path("/user/cashDrawer/fill")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public DocumentResult doFill(Trace parent, @StateParam UserSession session, @QueryParam("state") String state, @QueryParam("add") Long add, @QueryParam("undo") boolean undo, @QueryParam("clear") boolean clear,
      @QueryParam("confirm") boolean confirm) throws Throwable
  {
    // A draw moves bills and coins into the drawer as a Fill.
    return cashDrawerAction(parent, session, CashDrawerTransactionType.Fill, state, add, undo, clear, confirm);
  }

  @GET
  @Path("/user/cashDrawer/bleed")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element bleed(Trace parent, @StateParam UserSession session) throws Throwable
  {
    // Return is a bleed, and the page posts to doBleed.
    return cashDrawerPage(parent, session, "RETURN", "/user/cashDrawer/bleed", "RETURN");
  }

  @POST
  @Path("/user/cashDrawer/bleed")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public DocumentResult doBleed(Trace parent, @StateParam UserSession session, @QueryParam("state") String state, @QueryParam("add") Long add, @QueryParam("undo") boolean undo, @QueryParam("clear") boolean clear,
      @QueryParam("confirm") boolean confirm) throws Throwable
  {
    // A return moves bills and coins out of the drawer as a Bleed.
    return cashDrawerAction(parent, session, CashDrawerTransactionType.Bleed, state, add, undo, clear, confirm);
  }

  // Shows and prints the current drawer session: its totals from getCashDrawerStatus and its count
  // of each denomination.
  @GET
  @Path("/user/cashDrawer/status")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element status(Trace parent, @StateParam UserSession session) throws Throwable
  {
    long cashDrawerSessionID = session.getCashDrawerSessionID();
    CashDrawerStatus status;
    long[] counts;
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      status = getCashDrawerStatus(parent, accessor, cashDrawerSessionID);
      counts = getCashDrawerCounts(parent, accessor, cashDrawerSessionID);
    }
    // Viewing the status also refreshes the session's cached balance.
    session.setCashDrawerBalance(status.cashDrawerAmount);

    UserPage page = createPage(session);
    CardDocument card = gameRecordController.createCardDocument("CASH DRAWER STATUS", 42);
    page.container().addInner(card);

    KeyValueForm form = new KeyValueForm();
    card.body().addInner(form);
    form.add("Session ID", cashDrawerSessionID);
    showSession(form, status);

    Content content = new Content();
    for (int i = 0; i < DENOMINATIONS.length; i++)
      gameRecordController.displayState(content, counts[i], DENOMINATIONS[i]);
    form.add("In the Drawer", new Item().addInner(content));

    ReceiptPrinter printer = new ReceiptPrinter(session);
    printer.printHeader(parent);
    printSession(printer, "Session Status", status);
    // This receipt prints only when PRINT is clicked, not when the page loads.
    printer.printFooter(now());
    card.body().addInner(new Button().addInner("PRINT").color(StyleColor.success).w(100).mb(2).onclick(printer.getPrintFunction(gameRecordController.callDelay)));
    card.body().addInner(gameRecordController.createFormLinkButton("Home", StyleColor.dark, "/user/main"));
    return page;
  }

  // Reprints any cash drawer session by id, with its cashier, device and open and close times.
  @GET
  @Path("/printCashDrawerSession")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element printCashDrawerSession(Trace parent, @StateParam UserSession session, @QueryParam("cashierSessionID") long cashierSessionID) throws Throwable
  {
    UserPage page = createPage(session);
    CardDocument card = gameRecordController.createCardDocument("CASH DRAWER SESSION " + cashierSessionID, 42);
    page.container().addInner(card);

    Row row;
    CashDrawerStatus status;
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      // The inner join with Users finds the session only if its cashier exists, so both a missing
      // session and a missing cashier show "not found".
      row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT Users.[User] AS Cashier,DeviceUniqueID,Opened,Closed FROM CashDrawerSessions JOIN Users ON Users.ID=CashDrawerSessions.CashierID WHERE CashDrawerSessions.ID=?", cashierSessionID);
      if (row == null)
      {
        card.body().addInner(new Alert().color(StyleColor.danger).addInner("Cash drawer session " + cashierSessionID + " not found."));
        return page;
      }
      status = getCashDrawerStatus(parent, accessor, cashierSessionID);
    }

    KeyValueForm form = new KeyValueForm();
    card.body().addInner(form);
    form.add("Cashier", row.getVARCHAR("Cashier"));
    form.add("Opened", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Opened").getTime(), service.getTimeZone()));
    Timestamp closed = row.getTIMESTAMP("Closed");
    // Closed is null while the session is still open.
    form.add("Closed", closed == null ? "-still open-" : FormattingUtils.formatAsShortLocalDateTime(closed.getTime(), service.getTimeZone()));
    showSession(form, status);

    ReceiptPrinter printer = new ReceiptPrinter(session);
    printer.printHeader(parent);
    printer.printCentered("Session ID " + cashierSessionID);
    printSession(printer, "Session Reprint", status);
    // The footer names the session's own cashier and device, not the user who reprints it.
    printer.printFooter(row.getVARCHAR("Cashier"), row.getVARCHAR("DeviceUniqueID"), now());
    page.body().onload(printer.getPrintFunction(gameRecordController.callDelay));
    return page;
  }

  @GET
  @Path("/player/account/create")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element createAccount(Trace parent, @StateParam UserSession session, @QueryParam("error") String error) throws Throwable
  {
    UserPage page = createPage(session);

    form_post form = new form_post().action("/player/account/create");
    page.container().addInner(form);

    CardDocument card = gameRecordController.createCardDocument("CREATE PLAYER ACCOUNT", 42);
    form.addInner(card);

    KeyValueForm inputForm = new KeyValueForm();
    card.body().addInner(inputForm);

    if (error != null)
      inputForm.add(null, new Alert().addInner(HtmlUtils.toHtmlText(error)).dismissible().color(StyleColor.danger));

    inputForm.add("First Name", new FormControlInputText().name("firstName").required().autofocus());
    inputForm.add("Last Name", new FormControlInputText().name("lastName").required());
    // doCreateAccount parses this field with FormattingUtils.DATE_FORMAT.
    inputForm.add("Date of Birth", new FormControlInputText().name("dateOfBirth").placeholder("MM/DD/YYYY").required());
    inputForm.add("Address 1", new FormControlInputText().name("address1"));
    inputForm.add("Address 2", new FormControlInputText().name("address2"));
    inputForm.add("City", new FormControlInputText().name("city"));
    inputForm.add("State", new FormControlInputText().name("state"));
    inputForm.add("Zip", new FormControlInputText().name("zip"));
    inputForm.add("Phone", new FormControlInputText().name("phone"));
    inputForm.add("Email", new FormControlInputText().name("email"));
    inputForm.add("D.L./ID #", new FormControlInputText().name("ID"));

    Select designation = new Select().name("playerDesignation").form_control();
    // Each option's value is the enum name, which doCreateAccount receives as a PlayerDesignation.
    for (PlayerDesignation item : PlayerDesignation.values())
      designation.returnAddInner(new option()).value(item.name()).addInner(item.name());
    inputForm.add("Designation", designation);

    inputForm.add(null, gameRecordController.createFormSubmitButton("CREATE"));
    return page;
  }

  // Writes the player, a zero balance and a new PIN, prints the PIN and shows the player's POS page.
  UserPage createPlayer(Trace parent, UserSession session, NameObject... columns) throws Throwable
  {
    // One timestamp serves both the player's Created column and the PIN.
    Timestamp nowTs = SqlUtils.now();
    long playerAccountNumber;
    String PIN;
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      try (Transaction transaction = accessor.beginTransaction("CreatePlayer"))
      {
        // The columns become the caller's columns plus PlayerStateValue Active and Created; for
        // example, the 12 columns from doCreateAccount become 14.
        NameObject[] all = new NameObject[columns.length + 2];
        System.arraycopy(columns, 0, all, 0, columns.length);
        all[columns.length] = new NameObject("PlayerStateValue", PlayerState.Active.getValue());
        all[columns.length + 1] = new NameObject("Created", nowTs);
        playerAccountNumber = SqlUtils.insertAndGetLongKey(parent, accessor, "Players", all);
        // purchase later updates this Balances row and throws if it finds none.
        SqlUtils.insert(parent, accessor, "Balances", new NameObject("PlayerAccountNumber", playerAccountNumber));
        // The PIN is tied to the cashier's drawer session, so it counts in that session's
        // PINsCreated.
        PIN = service.createPIN(parent, accessor, playerAccountNumber, session.getCashDrawerSessionID(), nowTs);
        transaction.commit();
      }
    }

    // The player is read back after the commit, for the names on the receipt.
    PlayerInfo info = gameRecordController.getPlayerInfo(parent, playerAccountNumber);
    ReceiptPrinter printer = new ReceiptPrinter(session);
    printer.printHeader(parent);
    printer.printPlayerAction("New Account");
    // The new account's receipt carries the full PIN, whereas purchase prints only
    // Service.buildPartialPIN.
    printer.printPlayerInformation(info.firstName, info.lastName, PIN);
    printer.printFooter(now());

    UserPage page = playerAccount(parent, session, playerAccountNumber);
    page.body().onload(printer.getPrintFunction(gameRecordController.callDelay));
    return page;
  }

  @POST
  @Path("/player/account/create")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element doCreateAccount(Trace parent, @StateParam UserSession session, @QueryParam("firstName") String firstName, @QueryParam("lastName") String lastName,
      @QueryParam("dateOfBirth") String dateOfBirth, @QueryParam("address1") String address1, @QueryParam("address2") String address2, @QueryParam("city") String city,
      @QueryParam("state") String state, @QueryParam("zip") String zip, @QueryParam("phone") String phone, @QueryParam("email") String email, @QueryParam("ID") String ID,
      @QueryParam("playerDesignation") PlayerDesignation playerDesignation) throws Throwable
  {
    // A name that is null or only blanks sends the form back with an error.
    if (TypeUtils.isNullOrSpace(firstName) || TypeUtils.isNullOrSpace(lastName))
      return createAccount(parent, session, "Enter the first and the last name.");

    LocalDate birth;
    try
    {
      // A missing date becomes "", which fails to parse and gets the same message as a badly
      // formed one.
      birth = LocalDate.parse(dateOfBirth == null ? "" : dateOfBirth.trim(), FormattingUtils.DATE_FORMAT);
    }
    catch (DateTimeParseException e)
    {
      return createAccount(parent, session, "Enter the date of birth as MM/DD/YYYY.");
    }

    // Age counts whole years in the service's time zone. For example, someone born 06/15/2004 is
    // 20 on 06/14/2025, so a minimum of 21 refuses them.
    if (Period.between(birth, LocalDate.now(service.getTimeZone().toZoneId())).getYears() < service.getMinimumAge())
      return createAccount(parent, session, "The player must be at least " + service.getMinimumAge() + " years old.");

    // The names are trimmed and the other fields are stored as sent; a missing designation stores
    // null.
    return createPlayer(parent, session, new NameObject("FirstName", firstName.trim()), new NameObject("LastName", lastName.trim()), new NameObject("dateOfBirth", Date.valueOf(birth)),
        new NameObject("Address1", address1), new NameObject("Address2", address2), new NameObject("City", city), new NameObject("State", state), new NameObject("Zipcode", zip),
        new NameObject("Phone", phone), new NameObject("Email", email), new NameObject("ID", ID),
        new NameObject("PlayerDesignationValue", playerDesignation == null ? null : playerDesignation.getValue()));
  }

  @GET
  @Path("/player/account/create/PIN")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element createQuickAccount(Trace parent, @StateParam UserSession session) throws Throwable
  {
    UserPage page = createPage(session);

    form_post form = new form_post().action("/player/account/create/PIN");
    page.container().addInner(form);

    CardDocument card = gameRecordController.createNarrowCardDocument("CREATE QUICK ACCOUNT");
    form.addInner(card);
    card.body().addInner(new Alert().color(StyleColor.info).addInner("A player account with a PIN only."));
    card.body().addInner(gameRecordController.createFormSubmitButton("CREATE PIN"));
    return page;
  }

  @POST
  @Path("/player/account/create/PIN")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element doCreateQuickAccount(Trace parent, @StateParam UserSession session) throws Throwable
  {
    // Empty names, not null ones, as the player pages show the PIN when both names are empty.
    return createPlayer(parent, session, new NameObject("FirstName", ""), new NameObject("LastName", ""));
  }

  @GET
  @Path("/player/account/lookup")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element lookupAccount(Trace parent, @StateParam UserSession session) throws Throwable
  {
    return gameRecordController.lookupAccount(parent, session, true);
  }

  @GET
  @Path("/player/PIN/lookup")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element lookupPIN(Trace parent, @StateParam UserSession session) throws Throwable
  {
    return gameRecordController.lookupPIN(parent, session, true);
  }

  @GET
  @Path("/player/account/logout/PIN")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element logoutAccountPIN(Trace parent, @StateParam UserSession session, @QueryParam("error") String error) throws Throwable
  {
    return gameRecordController.logoutAccountPIN(parent, session, error);
  }

  // The POS player page: the player, the balances, the clerk handlers in POS mode, and the cash
  // purchase of Bingo or Skill GC on the denomination pad.
  @GET
  @Path("/player/account")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public UserPage playerAccount(Trace parent, @StateParam UserSession session, @QueryParam("playerAccountNumber") long playerAccountNumber) throws Throwable
  {
    UserPage page = createPage(session);
    // An unknown account number gets an alert instead of the page.
    PlayerInfo info = gameRecordController.getPlayerInfo(parent, playerAccountNumber);
    if (info == null)
    {
      page.container().addInner(new Alert().color(StyleColor.danger).addInner("Player account " + playerAccountNumber + " not found."));
      return page;
    }

    CardDocument leftCard = gameRecordController.createCardDocument("PLAYER INFO", 30);
    page.container().addInner(leftCard);
    KeyValueForm form = new KeyValueForm();
    leftCard.body().addInner(form);
    form.add("First Name", info.firstName);
    form.add("Last Name", info.lastName);
    form.add("PIN", info.PIN);
    form.add("Designation", info.playerDesignation.name());
    form.add("Status", info.playerState.getName());
    // Points adds the cashable and non-cashable cash balances, for example 1500 + 250 shown as
    // 1,750.
    form.add("Points", FormattingUtils.formatThousands(info.cashableCashBalance + info.nonCashableCashBalance));
    // The "bingoBalance" and "skillBalance" items are the targets purchase rewrites after a sale.
    form.add("Bingo GC Balance", new Item().id("bingoBalance").addInner(FormattingUtils.formatCash(info.bingoBalance)));
    form.add("Skill GC Balance", new Item().id("skillBalance").addInner(FormattingUtils.formatCash(info.skillBalance)));

    // Every clerk link carries posMode=true.
    leftCard.body().addInner(gameRecordController.createFormLinkButton("Enter Bingo Game", StyleColor.success,
        new PathAndQuery("/record/player/purchaseBingo").addQuery("PlayerAccountNumber", playerAccountNumber).addQuery("posMode", true).toString()).mb(2));
    leftCard.body().addInner(gameRecordController.createFormLinkButton("Record Bingo Game", StyleColor.success,
        new PathAndQuery("/record/player/bingo/cashout").addQuery("PIN", info.PIN).addQuery("posMode", true).toString()).mb(2));
    leftCard.body().addInner(gameRecordController.createFormLinkButton("Enter Skill Tournament", StyleColor.primary,
        new PathAndQuery("/record/player/tournament/enter").addQuery("PlayerAccountNumber", playerAccountNumber).addQuery("posMode", true).toString()).mb(2));
    leftCard.body().addInner(gameRecordController.createFormLinkButton("Record Skill Game", StyleColor.primary,
        new PathAndQuery("/record/player/account/withdraw2").addQuery("PIN", info.PIN).addQuery("posMode", true).toString()).mb(2));
    leftCard.body().addInner(gameRecordController.createFormLinkButton("View Transactions", StyleColor.secondary,
        new PathAndQuery("/record/player/transactions/view").addQuery("playerAccountNumber", playerAccountNumber).toString()).mb(2));
    leftCard.body().addInner(gameRecordController.createFormLinkButton("Home", StyleColor.dark, "/user/main"));

    CardDocument rightCard = gameRecordController.createCardDocument("PURCHASE WITH CASH", 36);
    page.container().addInner(rightCard);
    FormQueryBuilder query = new FormQueryBuilder();
    // Each pad post carries the account number, which the purchase POST needs.
    query.add("playerAccountNumber", playerAccountNumber);
    rightCard.body().addInner(buildPad(page, query, "/player/account"));
    // The two confirm buttons differ only in productType, and formatPad enables both once
    // something is counted.
    rightCard.body().addInner(buildPadConfirmButton(query, "/player/account", "submitBingo", "Purchase Bingo GC", "productType", ProductType.Bingo));
    rightCard.body().addInner(buildPadConfirmButton(query, "/player/account", "submitSkills", "Purchase Skill GC", "productType", ProductType.Skills));
    return page;
  }

  // The pad handler of the player page: it redraws the pad on each action, and on a confirm with a
  // non-zero total it sells the counted cash as Bingo or Skill GC and prints the receipt.
  @POST
  @Path("/player/account")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public DocumentResult purchase(Trace parent, @StateParam UserSession session, @QueryParam("playerAccountNumber") long playerAccountNumber, @QueryParam("state") String stateText,
      @QueryParam("add") Long add, @QueryParam("undo") boolean undo, @QueryParam("clear") boolean clear, @QueryParam("confirm") boolean confirm,
      @QueryParam("productType") ProductType productType) throws Throwable
  {
    TransactionState state = readPad(stateText, add, undo, clear);
    // An empty or unconfirmed post writes nothing; leftOver is null because purchases have no
    // drawer limit here.
    if (!confirm || state.getTotal() == 0)
      return formatPad(state, null, "submitBingo", "submitSkills");

    TransactionResult result = purchase(parent, session, playerAccountNumber, productType, state);

    PlayerInfo info = gameRecordController.getPlayerInfo(parent, playerAccountNumber);
    String name = productType == ProductType.Bingo ? "Bingo GC" : "Skill GC";
    ReceiptPrinter printer = new ReceiptPrinter(session);
    printer.printHeader(parent);
    printer.printPlayerAction("Purchase Receipt");
    // The receipt shows the PIN only through Service.buildPartialPIN.
    printer.printPlayerInformation(info.firstName, info.lastName, Service.buildPartialPIN(info.PIN));
    printer.printLeftRight(name, FormattingUtils.formatCash(state.getTotal()));
    printer.newLine();
    printer.printLeftRight("Bingo GC Balance", FormattingUtils.formatCash(result.bingoBalance));
    printer.printLeftRight("Skill GC Balance", FormattingUtils.formatCash(result.skillBalance));
    printer.printCashierTransactionFooter(result.cashDrawerTransactionID, now());
    printer.printPlayerTransaction(result.playerTransactionID);

    // The pad resets to empty after a sale.
    DocumentResult documentResult = formatPad(new TransactionState(), null, "submitBingo", "submitSkills");
    documentResult.setHtml("info", new Alert().color(StyleColor.success).addInner(name + " purchased: " + FormattingUtils.formatCash(state.getTotal())));
    documentResult.setHtml("bingoBalance", FormattingUtils.formatCash(result.bingoBalance));
    documentResult.setHtml("skillBalance", FormattingUtils.formatCash(result.skillBalance));
    documentResult.setScript(printer.getPrintFunction(gameRecordController.callDelay));
    return documentResult;
  }

  // The cash counted on the pad goes into the drawer as a deposit and onto the product's balance
  // as a purchase, in one transaction.
  TransactionResult purchase(Trace parent, UserSession session, long playerAccountNumber, ProductType productType, TransactionState state) throws Throwable
  {
    TransactionResult result = new TransactionResult();
    // The amount is the pad total in cents, credited one for one to the product's balance.
    long amount = state.getTotal();
    long cashDrawerSessionID = session.getCashDrawerSessionID();
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      try (Transaction transaction = accessor.beginTransaction("PurchaseWithCash"))
      {
        int updated = 0;
        switch (productType)
        {
          case Bingo:
            updated = accessor.executeUpdate(parent, null, "UPDATE Balances SET BingoBalance=BingoBalance+? WHERE PlayerAccountNumber=?", amount, playerAccountNumber);
            break;
          case Skills:
            updated = accessor.executeUpdate(parent, null, "UPDATE Balances SET SkillBalance=SkillBalance+? WHERE PlayerAccountNumber=?", amount, playerAccountNumber);
            break;
          default:
            break;
        }
        // No Balances row, or a product other than Bingo or Skills, leaves updated at 0; the throw
        // comes before commit, so nothing of this purchase is committed.
        if (updated == 0)
          throw new Exception();

        // Read after the update and inside the transaction, so the balances include the purchase.
        Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM Balances WHERE PlayerAccountNumber=?", playerAccountNumber);
        result.cashableCashBalance = row.getBIGINT("CashableCashBalance");
        result.nonCashableCashBalance = row.getBIGINT("NonCashableCashBalance");
        result.pointBalance = row.getBIGINT("PointBalance");
        result.bingoBalance = row.getBIGINT("BingoBalance");
        result.skillBalance = row.getBIGINT("SkillBalance");

        result.playerTransactionID = SqlUtils.insertAndGetLongKey(parent, accessor, "PlayerTransactions", new NameObject("CashableCash", amount), new NameObject("NonCashableCash", 0), new NameObject("Points", 0),
            new NameObject("TransactionTypeValue", PlayerTransactionType.Purchase.getValue()), new NameObject("PlayerAccountNumber", playerAccountNumber),
            new NameObject("CashableCashBalance", result.cashableCashBalance), new NameObject("NonCashableCashBalance", result.nonCashableCashBalance), new NameObject("PointBalance", result.pointBalance),
            new NameObject("CashierID", session.getUserInfo().getId()), new NameObject("ProductTypeValue", productType.getValue()), new NameObject("Created", SqlUtils.now()));
        // The deposit is linked to the player transaction as "Player"; getCashDrawerStatus checks
        // links only on withdrawals, so this counts as a plain deposit.
        result.cashDrawerTransactionID = writeCashDrawerTransaction(parent, accessor, cashDrawerSessionID, CashDrawerTransactionType.Deposit, state, 1, result.playerTransactionID);
        transaction.commit();
      }
      // After the commit the session's cached balance is refreshed from the drawer counts.
      session.setCashDrawerBalance(getCashDrawerStatus(parent, accessor, cashDrawerSessionID).cashDrawerAmount);
    }
    return result;
  }

  // The receipt and form printers are chosen on the POS host. The page prints a test page on the
  // one named, as the receipts and the reports do.
  Element printerPage(Trace parent, UserSession session, String title, String printerName) throws Throwable
  {
    UserPage page = createPage(session);
    CardDocument card = gameRecordController.createNarrowCardDocument(title);
    page.container().addInner(card);

    // The test page uses the same header and footer as real receipts.
    ReceiptPrinter printer = new ReceiptPrinter(session);
    printer.printHeader(parent);
    printer.printAction("Printer Test");
    printer.printFooter(now());
    card.body().addInner(new Alert().color(StyleColor.info).addInner("Select the " + printerName + " printer on this station, then print a test page."));
    // A click calls window.external.PrintDocuments after callDelay, with the printer name and the
    // receipt's commands.
    card.body().addInner(new Button().addInner("PRINT TEST PAGE").color(StyleColor.success).w(100).mb(2)
        .onclick(HtmlUtils.js_callWithDelay(gameRecordController.callDelay, "window.external.PrintDocuments", printerName, printer.getClientPrintCommands(), 1)));
    card.body().addInner(gameRecordController.createFormLinkButton("Home", StyleColor.dark, "/user/main"));
    return page;
  }

  @GET
  @Path("/device/printer/receipt")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element receiptPrinter(Trace parent, @StateParam UserSession session) throws Throwable
  {
    return printerPage(parent, session, "RECEIPT PRINTER", "receipt");
  }

  @GET
  @Path("/device/printer/form")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element formPrinter(Trace parent, @StateParam UserSession session) throws Throwable
  {
    return printerPage(parent, session, "FORM PRINTER", "form");
  }

  // Each site value with an EDIT button that opens its input modal, which posts the value back.
  @GET
  @Path("/device/configuration")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element configuration(Trace parent, @StateParam UserSession session) throws Throwable
  {
    UserPage page = createPage(session);
    CardDocument card = gameRecordController.createCardDocument("SITE CONFIGURATION", 42);
    page.container().addInner(card);

    KeyValueForm form = new KeyValueForm();
    card.body().addInner(form);
    for (int i = 0; i < SITE_KEYS.length; i++)
    {
      // The modal posts back with the key in the query and the new value as "value".
      String action = new PathAndQuery("/device/configuration").addQuery("key", SITE_KEYS[i]).toString();
      // Each key costs one read from the key value store.
      String value = service.getKeyValueStore().read(parent, SITE_KEYS[i]);
      ModalDocument modal;
      // startOfDayOffset gets a day offset modal whose start value comes from
      // service.getStartOfDateOffset, not from the stored text.
      if (SITE_KEYS[i].equals("startOfDayOffset"))
        modal = gameRecordController.buildInputDayOffsetModal(SITE_LABELS[i], "value", service.getStartOfDateOffset(parent), SITE_LABELS[i], action);
      else
        modal = gameRecordController.buildInputModal(SITE_LABELS[i], "value", value == null ? "" : value, SITE_LABELS[i], action);
      page.body().addInner(modal);

      Item item = new Item().d_flex();
      // The stored text is shown escaped, and an absent key shows as empty.
      item.returnAddInner(new Item()).w(100).addInner(value == null ? "" : HtmlUtils.toHtmlText(value));
      item.addInner(new Button().addInner("EDIT").color(StyleColor.primary).onclick(modal.js_option(ModalOption.show)));
      form.add(SITE_LABELS[i], item);
    }
    card.body().addInner(gameRecordController.createFormLinkButton("Home", StyleColor.dark, "/user/main"));
    return page;
  }

  @POST
  @Path("/device/configuration")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element doConfiguration(Trace parent, @StateParam UserSession session, @QueryParam("key") String key, @QueryParam("value") String value) throws Throwable
  {
    // Only a key listed in SITE_KEYS is written; any other key is ignored and the page is simply
    // redrawn.
    for (String siteKey : SITE_KEYS)
      if (siteKey.equals(key))
        service.getKeyValueStore().write(parent, key, value);
    return configuration(parent, session);
  }

  Element addGamePage(UserSession session, String title, String action, String numberLabel, String numberName, double step) throws Throwable
  {
    UserPage page = createPage(session);
    form_post form = new form_post().action(action);
    page.container().addInner(form);

    CardDocument card = gameRecordController.createCardDocument(title, 42);
    form.addInner(card);
    KeyValueForm inputForm = new KeyValueForm();
    card.body().addInner(inputForm);
    inputForm.add("Name", new FormControlInputText().name("name").required().autofocus());
    // step is 1 for scores and 0.01 for prices.
    inputForm.add(numberLabel, new InputNumber().name(numberName).required().step(step).form_control());
    inputForm.add(null, gameRecordController.createFormSubmitButton("ADD"));
    return page;
  }

  Element viewGamesPage(Trace parent, UserSession session, String title, String sql, FormatOption... formatOptions) throws Throwable
  {
    UserPage page = new UserPage(service, session, title);
    // The query is labelled "select:" plus the title.
    RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + title, sql);
    ReportWriter writer = session.newReportWriter(false, title, null);
    // One format option per column, in the order of the SELECT.
    writer.writeRowSet(true, rowSet, formatOptions);
    page.container().addInner(writer.getWebOutput());
    return page;
  }

  @GET
  @Path("/games/add")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element addGame(Trace parent, @StateParam UserSession session) throws Throwable
  {
    return addGamePage(session, "ADD SKILL GAME", "/games/add", "Minimum Score", "minimumScore", 1);
  }

  @POST
  @Path("/games/add")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element doAddGame(Trace parent, @StateParam UserSession session, @QueryParam("name") String name, @QueryParam("minimumScore") int minimumScore) throws Throwable
  {
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      // A single insert with no transaction, after which the list is shown again.
      SqlUtils.insert(parent, accessor, "SkillGames", new NameObject("GameName", name), new NameObject("MinimumScore", minimumScore));
    }
    return viewGames(parent, session);
  }

  @GET
  @Path("/games/view")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element viewGames(Trace parent, @StateParam UserSession session) throws Throwable
  {
    return viewGamesPage(parent, session, "Skill Games", "SELECT SkillGameID AS 'ID',GameName AS 'Game',MinimumScore AS 'Minimum Score' FROM SkillGames ORDER BY SkillGameID",
        FormatOption.NUMBER, FormatOption.TEXT, FormatOption.NUMBER);
  }

  @GET
  @Path("/bingoGames/add")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element addBingoGame(Trace parent, @StateParam UserSession session) throws Throwable
  {
    return addGamePage(session, "ADD BINGO GAME", "/bingoGames/add", "Price $", "price", 0.01);
  }

  @POST
  @Path("/bingoGames/add")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element doAddBingoGame(Trace parent, @StateParam UserSession session, @QueryParam("name") String name, @QueryParam("price") double price) throws Throwable
  {
    // The price is stored in cents, as the clerk station's entry prices are.
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      // Math.round keeps whole cents from binary fractions; for example 19.99 × 100 = 1998.999…
      // stores 1999. New games are ACTIVE.
      SqlUtils.insert(parent, accessor, "BingoGames", new NameObject("Name", name), new NameObject("Points", Math.round(price * 100)), new NameObject("StatusValue", EntityStatus.ACTIVE.getValue()));
    }
    return viewBingoGames(parent, session);
  }

  @GET
  @Path("/bingoGames/view")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element viewBingoGames(Trace parent, @StateParam UserSession session) throws Throwable
  {
    // Price is formatted in dollars from the stored cents.
    return viewGamesPage(parent, session, "Bingo Games", "SELECT BingoGameID AS 'ID',[Name] AS 'Game',Points AS 'Price' FROM BingoGames ORDER BY BingoGameID",
        FormatOption.NUMBER, FormatOption.TEXT, FormatOption.DOLLARS);
  }

  // The clerk's Record Bingo Game page, in POS mode.
  @GET
  @Path("/games/record")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element recordGame(Trace parent, @StateParam UserSession session, @QueryParam("PIN") String PIN) throws Throwable
  {
    return gameRecordController.cashoutBingoGame(parent, session, PIN, null, null, null, null, true);
  }

  @GET
  @Path("/user/cashier/create")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element createCashier(Trace parent, @StateParam UserSession session, @QueryParam("error") String error) throws Throwable
  {
    UserPage page = createPage(session);
    form_post form = new form_post().action("/user/cashier/create");
    page.container().addInner(form);

    CardDocument card = gameRecordController.createCardDocument("CREATE CASHIER ACCOUNT", 42);
    form.addInner(card);
    KeyValueForm inputForm = new KeyValueForm();
    card.body().addInner(inputForm);
    if (error != null)
      inputForm.add(null, new Alert().addInner(HtmlUtils.toHtmlText(error)).dismissible().color(StyleColor.danger));
    inputForm.add("User", new FormControlInputText().name("user").required().autofocus());
    inputForm.add("First Name", new FormControlInputText().name("firstName"));
    inputForm.add("Last Name", new FormControlInputText().name("lastName"));
    inputForm.add("Password", new FormControlInputText().name("password").required());
    inputForm.add("Manager", new InputCheckbox().name("manager"));
    inputForm.add(null, gameRecordController.createFormSubmitButton("CREATE"));
    return page;
  }

  // The password is stored too, as View Cashiers shows it.
  @POST
  @Path("/user/cashier/create")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element doCreateCashier(Trace parent, @StateParam UserSession session, @QueryParam("user") String user, @QueryParam("firstName") String firstName, @QueryParam("lastName") String lastName,
      @QueryParam("password") String password, @QueryParam("manager") boolean manager) throws Throwable
  {
    // The minimum length comes from the user controller.
    int minimumPasswordLength = service.getUserController().getMinimumPasswordLength();
    if (TypeUtils.isNullOrSpace(user))
      return createCashier(parent, session, "Enter the user.");
    // Length is counted before any trim; for example, with a minimum of 8, "abc1234" (7
    // characters) is refused.
    if (password == null || password.length() < minimumPasswordLength)
      return createCashier(parent, session, "Password must have at least " + minimumPasswordLength + " characters.");

    // Every account gets Cashier, and the checkbox adds Manager.
    Role[] roles = manager ? new Role[] { Role.Cashier, Role.Manager } : new Role[] { Role.Cashier };
    // The user name is trimmed, while the first and last names are stored as sent.
    service.getUserController().createSimpleAccount(parent, user.trim(), firstName, lastName, password, roles, true);

    UserPage page = createPage(session);
    CardDocument card = gameRecordController.createNarrowCardDocument("CASHIER ACCOUNT CREATED");
    page.container().addInner(card);
    // The user name is escaped before it is shown.
    card.body().addInner(new Alert().color(StyleColor.success).addInner(HtmlUtils.toHtmlText(user.trim()) + " can now sign in."));
    card.body().addInner(gameRecordController.createFormLinkButton("View Cashiers", StyleColor.success, "/report/viewCashiers"));
    return page;
  }

  @GET
  @Path("/user/community/contribute")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element contribute(Trace parent, @StateParam UserSession session) throws Throwable
  {
    UserPage page = createPage(session);
    form_post form = new form_post().action("/user/community/contribute");
    page.container().addInner(form);

    CardDocument card = gameRecordController.createCardDocument("CONTRIBUTE TO THE COMMUNITY PRIZE", 42);
    form.addInner(card);
    KeyValueForm inputForm = new KeyValueForm();
    card.body().addInner(inputForm);
    // Step 1 keeps the contribution a whole number, which doContribute reads as a long.
    inputForm.add("Contribution", new InputNumber().name("contribution").required().step(1).form_control().autofocus());
    inputForm.add(null, gameRecordController.createFormSubmitButton("CONTRIBUTE"));
    return page;
  }

  @POST
  @Path("/user/community/contribute")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element doContribute(Trace parent, @StateParam UserSession session, @QueryParam("contribution") long contribution) throws Throwable
  {
    // One timestamp serves both the contribution row and the prize update.
    Timestamp nowTs = SqlUtils.now();
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      try (Transaction transaction = accessor.beginTransaction("ContributeToCommunityPrize"))
      {
        // The row and the prize update commit together or not at all.
        SqlUtils.insert(parent, accessor, "CommunityPrizeContributions", new NameObject("UserID", session.getUserInfo().getId()), new NameObject("Contribution", contribution), new NameObject("Created", nowTs));
        service.contributeToCommunityPrize(parent, accessor, nowTs, contribution);
        transaction.commit();
      }
    }

    UserPage page = createPage(session);
    CardDocument card = gameRecordController.createNarrowCardDocument("CONTRIBUTION RECORDED");
    page.container().addInner(card);
    // The contribution is shown with thousands separators, not as cash.
    card.body().addInner(new Alert().color(StyleColor.success).addInner("Contribution: " + FormattingUtils.formatThousands(contribution)));
    card.body().addInner(gameRecordController.createFormLinkButton("Community Prize Contributions", StyleColor.success, "/report/communityPrizeContributions"));
    return page;
  }

  // Kiosk purchases left abandoned, each leading to its detailed purchase report.
  @GET
  @Path("/kiosk/transactions/abandoned")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element abandonedTransactions(Trace parent, @StateParam UserSession session) throws Throwable
  {
    String title = "Abandoned Kiosk Transactions";
    UserPage page = new UserPage(service, session, title);
    CardDocument card = gameRecordController.createFullCardDocument(title);
    page.container().addInner(card);

    org.ralledor.html.bootstrap4.TableHeading th = new org.ralledor.html.bootstrap4.TableHeading();
    // Five headings, the last one empty for the View button.
    th.add("PID", "PIN", "Created", "Kiosk", "");
    org.ralledor.html.bootstrap4.Table table = card.body().returnAddInner(new org.ralledor.html.bootstrap4.Table(th));
    // Only ABANDONED purchases are listed, oldest first.
    RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + title, "SELECT PurchaseID,PIN,Created,DeviceName FROM KioskBingoGamePurchases WHERE StatusValue=? ORDER BY Created",
        EntityStatus.ABANDONED.getValue());
    for (Row row : rowSet.rows())
    {
      org.ralledor.html.bootstrap4.TableRow tr = new org.ralledor.html.bootstrap4.TableRow();
      long purchaseID = row.getBIGINT("PurchaseID");
      Timestamp created = row.getTIMESTAMP("Created");
      // A null Created shows as empty.
      tr.add(purchaseID, row.getVARCHAR("PIN"), created == null ? "" : FormattingUtils.formatAsShortLocalDateTime(created.getTime(), service.getTimeZone()), row.getVARCHAR("DeviceName"));
      // Each row links to the detailed report of its purchase id.
      tr.add(gameRecordController.createFormLinkButton("View", StyleColor.success, new PathAndQuery("/report/viewKioskTransaction").addQuery("purchaseID", purchaseID).toString()));
      table.tbody().addInner(tr);
    }
    return page;
  }
}
