package com.beldara.copos;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.session.SessionLogin;
import com.beldara.common.users.Role;
import com.beldara.common.users.UserInfo;
import com.beldara.messaging.pos.BaseResponse;
import com.beldara.messaging.pos.CashDrawerTransactionType;
import com.beldara.messaging.pos.TransactionType;

import java.sql.Timestamp;

import javax.servlet.http.Cookie;

import org.ralledor.configuration.Configuration;
import org.ralledor.core.NameObject;
import org.ralledor.html.attributes.Size;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.font_weight;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.attributes.unit;
import org.ralledor.html.attributes.white_space;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.ClassBuilder;
import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.InputGroup;
import org.ralledor.html.bootstrap4.InputGroupText;
import org.ralledor.html.bootstrap4.LinkButton;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.classes.TextStyle;
import org.ralledor.html.bootstrap4.ext.NameValueContainer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.a;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.h3;
import org.ralledor.html.tags.h4;
import org.ralledor.html.tags.input_password;
import org.ralledor.html.tags.input_text;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.table;
import org.ralledor.html.tags.td;
import org.ralledor.html.tags.tr;
import org.ralledor.http.client.JSONResponse;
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
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.NetUtils;

@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({JSONContentReader.class, JSONPatchContentReader.class})
@ContentWriters({JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class})
@Filters({})
@Path("/record")
public class GameRecordController
{
  // The limits read below are the instance's only configuration; later config changes have no
  // effect until a new controller is built.
  private final Service       service;
  private final int           minimumPasswordLength;
  private final int           maxTournaments;
  private final long          voidWindow;
  private final long          IRSThreshold;
  int                         maxEntries = 10000;

  public GameRecordController(Service service) throws Throwable
  {
    this.service = service;
    Configuration conf = service.getConfiguration();
    minimumPasswordLength = conf.getIntegerValue("Application.minimumPasswordLength", 4);
    maxTournaments = conf.getIntegerValue("Application.maxTournaments", 10);
    // The setting is in minutes and is stored in milliseconds, e.g. the default 180 becomes
    // 180*60*1000 = 10,800,000.
    voidWindow = conf.getLongValue("Application.voidWindowMinutes", 180)*60*1000;
    IRSThreshold = conf.getLongValue("Application.IRSThreshold", 60000);
    // This overwrites the field initializer, so without a configured value the limit is 100000,
    // not 10000.
    maxEntries = conf.getIntegerValue("Application.Tournaments.maxEntries", 100000);
  }

  static final ClassBuilder alignRight = new ClassBuilder().text(TextAlign.right);
  static final ClassBuilder nowrap     = new ClassBuilder().text(TextStyle.nowrap);

  // Shows the PIN only when both names are empty. A null name throws NullPointerException, so
  // callers must pass empty strings instead.
  void add(NameValueContainer table,String FirstName,String LastName, String PIN)
  {
   if(FirstName.length()==0&&LastName.length()==0)
     table.add("PIN",PIN);
   else
   {
     table.add("First Name",FirstName);
     table.add("Last Name",LastName);
   }
  }

  // Always builds the page without a session, and the session argument is never read. Each message
  // becomes its own dismissible alert, followed by a link back to "/".
  public Element errorPage(Trace parent, UserSession session, String title, String... errors) throws Throwable
  {
    GameRecordUserPage page = new GameRecordUserPage(parent, service, null, "Error");

    CardDocument document = createWideCardDocument(title);
    document.header().text(StyleColor.danger);

    page.container().d_flex().justify_content(Justify.center);
    page.container().addInner(document);

    for (String errorMessage : errors)
      document.body().addInner(new Alert().color(StyleColor.danger).addInner(errorMessage).dismissible());

    document.body().addInner(new Alert().color(StyleColor.info).addInner("Click Reset button (top right) to reset POS"));

    document.body().addInner(new LinkButton("/").addInner("Reset").text(StyleColor.dark));

    return page;
  }

  private Element responseErrorPage(Trace parent, UserSession session, BaseResponse response) throws Throwable
  {
    return errorPage(parent, session, "Server Error", "ResponseStatus=" + response.ResponseStatus, response.Message);
  }

  private Element statusCodeErrorPage(Trace parent, UserSession session, JSONResponse<?> response) throws Throwable
  {
    return errorPage(parent, session, "Server Error", "StatusCode=" + response.getStatusCode());
  }

  static Style                 CARD_STYLE       = new Style().width(new Size(36, unit.em));
  static Style                 WIDE_CARD_STYLE  = new Style().width(new Size(64, unit.em));

  
  // Card widths in em: narrow 24, default 42, wide 70. The full card uses 100 percent instead.
  CardDocument createNarrowCardDocument(String title)
  {
    return createCardDocument(title, 24);
  }
  
  CardDocument createCardDocument(String title)
  {
    return createCardDocument(title, 42);
  }

  CardDocument createCardDocument(String title, int size)
  {
    CardDocument document = new CardDocument();
    document.rounded(0);
    document.style(new Style().width(new Size(size, unit.em)));
    if (title != null)
      document.header().addInner(new h4().id("title").addInner(title).addClass(new ClassBuilder().text(TextAlign.center).m(0).p(0).toString()));
    return document;
  }
  
  CardDocument createFullCardDocument(String title)
  {
    CardDocument document = new CardDocument();
    document.rounded(0);
    document.style(new Style().width(new Size(100, unit.percent)));
    if (title != null)
      document.header().addInner(new h4().id("title").addInner(title).addClass(new ClassBuilder().text(TextAlign.center).m(0).p(0).toString()));
    return document;
  }
  
  public CardDocument createWideCardDocument(String title)
  {
    return createCardDocument(title, 70);
  }

  CardDocument createCardDocument()
  {
    return createCardDocument(null);
  }

  // Two-column table with a bold, right-aligned, non-wrapping label and a value cell taking the
  // rest of the width. The narrow flag only chooses the CSS class.
  static class KeyValueForm extends table
  {
    private final text_align defaultAlign;

    
    public KeyValueForm(boolean narrow, text_align defaultAlign)
    {
      this.defaultAlign = defaultAlign;
      if (narrow)
        this.addClass("key-value-form-narrow");
      else
        this.addClass("key-value-form");
    }

    public KeyValueForm()
    {
      this(false, null);      
    }

    public KeyValueForm(boolean narrow)
    {
      this(narrow, null);
    }

    public void add(String name, Object value)
    {
      add(name, value, defaultAlign);
    }
    
    /**
     * An empty row 0.5em high, used as a vertical gap.
     */
    public void addSpace()
    {
      tr row = this.returnAddInner(new tr().style("height:0.5em;"));
    }

    public void addElements(Element name, Element value)
    {      
      tr row = this.returnAddInner(new tr());
      row.addInner(new td().addInner(name).style(new Style().white_space(white_space.nowrap).font_weight(font_weight.bold).text_align(text_align.right).padding_right(new Size(0.5, unit.em))));
      td td = new td().addInner(value).style(new Style().width(new Size(100, unit.percent)));
      row.addInner(td);
    }
    
    /**
     * With a null name the label cell is left empty. Long, String, Double and Integer values are
     * then shown upper-cased, and other values, such as alerts or buttons, are added as they are.
     */
    public void add(String name, Object value, text_align textAlign)
    {
      tr row = this.returnAddInner(new tr());

      if (name != null)
      {
        row.addInner(new td().addInner(name).style(new Style().white_space(white_space.nowrap).font_weight(font_weight.bold).text_align(text_align.right).padding_right(new Size(0.5, unit.em))));
        td td = new td().addInner(value).style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
        if (textAlign != null)
          td.style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
        
        // Plain scalar values get dark text on a white background with padding, so they read as
        // filled-in fields.
        if (value instanceof Long || value instanceof String || value instanceof Double || value instanceof Integer)
          td.addClass(new ClassBuilder().px(2).text(StyleColor.dark).bg(StyleColor.white).toString());
        row.addInner(td);
      }
      else
      {
        if ((value instanceof Long || value instanceof String || value instanceof Double || value instanceof Integer))
        {
          row.addInner(new td());
          String uppercaseValue = value.toString().toUpperCase();          
          td td = new td().addInner(uppercaseValue).style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
          td.style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
          row.addInner(td);
        }
        else
        {
          row.addInner(new td());
          td td = new td().addInner(value).style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
          td.style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
          row.addInner(td);
        }
      }      
    }
  }

  @GET
  @Path("/login")
  public Element login(Trace parent, Context context, @QueryParam("error") String error) throws Throwable
  {
    GameRecordUserPage page = new GameRecordUserPage(parent, service);
    page.container().d_flex().justify_content(Justify.center);
    
    form_post form = new form_post().action("/record/login/do");
    page.container().addInner(form);
    
    CardDocument card = createCardDocument("LOGIN");
    form.addInner(card);
    
    KeyValueForm inputForm = new KeyValueForm();
    card.body().addInner(inputForm);              
        
    // The error comes from doLogin's retry call and appears above the inputs.
    if(error!=null)
      inputForm.add(null, new Alert().addInner(error).dismissible().color(StyleColor.danger));

    InputGroup user = new InputGroup();
    user.addInner(new input_text().name("user").placeholder("User").addClass("form-control").autofocus());
    inputForm.add("User", user);
    
    InputGroup password = new InputGroup();
    input_password passwordInput = password.returnAddInner(new input_password().name("password").placeholder("Password").id("password").addClass("form-control"));
    a togglePassword = new a().addInner("Show").style("width:3em;");
    togglePassword.onclick(HtmlUtils.js_peekPassword(passwordInput.id(), togglePassword.id(), "Show", "Hide"));
    password.append(new InputGroupText().addInner(togglePassword));
    inputForm.add("Password", password);

    inputForm.add(null, createFormSubmitButton("LOG IN"));

    return page;
  }

  @POST
  @Path("/login/do")
  public Element doLogin(Trace parent, Context context, @QueryParam("user") String user, @QueryParam("password") String password) throws Throwable
  {
    // The session records the nearest client host as its device ID. doLogout later passes it back
    // to the login link.
    String deviceUniqueID = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
    
    UserInfo userInfo = service.getUserController().login(parent, user, password);
    // A failed login and a missing Clerk role give different messages, but neither says which
    // check failed.
    if (userInfo == null)
      return login(parent, context, "Unable to login. Invalid user or password.");
    
    if(!userInfo.hasRole(Role.Clerk))
      return login(parent, context, "Unable to login.");
    
    SessionLogin userObject = new SessionLogin();
    userObject.user = user;
    userObject.credentials = password;

    String token = service.generateSessionToken();
    UserSession session = new UserSession(this.service, token, userInfo, 0, deviceUniqueID, false);

    // The session must be registered before its token goes out in the cookie, so the next request
    // under SessionFilter can find it.
    service.getSessionManager().addSession(parent, session);

    Cookie pinTokenCookie = new Cookie("X-Token", token);
    // Path "/" makes the browser send the token on every route, not only under /record.
    pinTokenCookie.setPath("/");
    context.getHttpServletResponse().addCookie(pinTokenCookie);

    return userMain(parent, session);
  }

  @GET
  @Path("/user/logout")
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element logout(Trace parent, @StateParam UserSession session) throws Throwable
  {
       
    GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "LOGOUT");
    page.container().d_flex().justify_content(Justify.center);

    // This form posts to doLogout.
    form_post form = new form_post().action("/record/user/logout");
    page.container().addInner(form);

    CardDocument card = createNarrowCardDocument("LOGOUT");
    form.addInner(card);
    
    KeyValueForm keyValueForm = new KeyValueForm();
    card.body().addInner(keyValueForm);

    card.body().addInner(new p());
    card.body().addInner(createFormSubmitButton("LOGOUT"));

    return page;
  }
  
  @GET
  @Path("/user/account")
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element account(Trace parent, @StateParam UserSession session) throws Throwable
  {
       
    GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "CASHIER ACCOUNT");
    page.container().d_flex().justify_content(Justify.center);

    CardDocument card = createNarrowCardDocument("Roles");
    page.container().addInner(card);

    
    for (Role role : session.getUserInfo().getRoles())
    {
        card.body().addInner(role);
        card.body().addInner(new p());

    }
   
    return page;
  }
  
  // Reads the totals for one cash drawer session. Amounts are in the units of Denomination*Count.
  private CashDrawerStatus getCashDrawerStatus(Trace parent, Accessor accessor, long cashDrawerSessionID) throws Throwable
  {
    CashDrawerStatus status = new CashDrawerStatus();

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
    for (int i = 0; i < rows.rows().length; i++)
    {
      row = rows.getRow(i);
     
      CashDrawerTransactionType type = CashDrawerTransactionType.fromValue(row.getSMALLINT("TransactionTypeValue"));
      
      long amount = row.getBIGINT("Amount");

      switch (type)
      {
      case Bleed:
        status.totalBleeds += amount;
        break;
      case Deposit:
        status.totalDeposits += amount;
        break;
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
        if ("Player".equals(externalTransaction))
        {
          String externalTransactionID = row.getVARCHAR("ExternalTransactionID");
          if (externalTransactionID != null)
          {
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

        status.totalWithdrawals += amount;
        break;
      default:
        break;
      }
    }

    return status;
  }
  
  // All zeros means the session was already closed and nothing was written.
  static class CashDrawerSessionResult
  {
    public long bleedAmount       = 0;
    public long transactionID = 0;
  }
  
  CashDrawerSessionResult closeCashDrawerSession(Trace parent, Accessor accessor, boolean bleed, long cashDrawerSessionID) throws Throwable
  {
    Timestamp nowTs = SqlUtils.now();
    CashDrawerSessionResult result = new CashDrawerSessionResult();

    try (Transaction transaction = accessor.beginTransaction("CloseCashDrawerSession"))
    {
      // The "Closed IS NULL" condition lets only the first caller close the session. Every later
      // call changes no row, writes nothing and returns the zeroed result.
      if (accessor.executeUpdate(parent, null, "UPDATE CashDrawerSessions SET Closed=? WHERE Closed IS NULL AND ID=?", nowTs, cashDrawerSessionID) == 1)
      {
        
        // One Bleed transaction records every denomination still in the drawer.
        result.transactionID = SqlUtils.insertAndGetLongKey(parent, accessor, "CashDrawerTransactions", new NameObject("TransactionTypeValue", CashDrawerTransactionType.Bleed.getValue()), new NameObject("CashDrawerSessionID", cashDrawerSessionID), new NameObject("Created", nowTs));
        RowSet rs = accessor.executeQuery(parent, null, "SELECT * FROM CashDrawerAmounts WHERE SessionID=?", cashDrawerSessionID);
        for (int j = 0; j < rs.size(); j++)
        {
          Row r = rs.getRow(j);
          
          long denomination = r.getINTEGER("Denomination");
          long count = r.getBIGINT("Count");
          // Example: 3 of denomination 100 and 5 of 20 give a bleed of 3*100 + 5*20 = 400.
          result.bleedAmount += count*denomination;
          SqlUtils.insert(parent, accessor, "CashDrawerTransactionAmounts", new NameObject("TransactionID", result.transactionID), new NameObject("Denomination", denomination), new NameObject("Count", count));
        }

        // Counts are zeroed, not deleted, so the denomination rows stay for the session. This
        // happens in the same transaction as the bleed, so the drawer is never empty without a
        // matching bleed record.
        accessor.executeUpdate(parent, null, "UPDATE CashDrawerAmounts SET Count=0 WHERE SessionID=?", cashDrawerSessionID);
        transaction.commit();
      }
    }
    return result;

  }
  
  @POST
  @Path("/user/logout")
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element doLogout(Trace parent, @StateParam UserSession session, @QueryParam("bleed") boolean bleed) throws Throwable
  {
    GameRecordUserPage page = new GameRecordUserPage(parent, service, null, "LOG OUT SUMMARY");
    page.container().d_flex().justify_content(Justify.center);

    form_post form = new form_post().action("/user/logout");
    page.container().addInner(form);

    CardDocument card = createNarrowCardDocument("LOGGED OUT");
    form.addInner(card);
         
    // The link carries the device ID read from the session before the session is removed below.
    card.body().addInner(createFormLinkButton("GO TO LOGIN",new PathAndQuery("/record/login").addQuery("deviceUniqueID", session.getDeviceUniqueID()).toString()));
  
    // The session is removed only after the page is built. The rendered page does not depend on
    // it.
    service.getSessionManager().removeSessionByToken(parent, session.getToken());
    return page;
  }

  static class CashDrawerStatus
  {
    public long cashDrawerAmount = 0;
    
    public long totalBleeds      = 0;
    public long totalDeposits    = 0;
    public long totalFills       = 0;
    public long totalWithdrawals = 0;
    public long openingAmount    = 0;
    public long totalVoids       = 0;

    public int  PINsCreated;
  }

  private Button createFormBackToPlayerAccountButton(long playerAccountNumber, boolean pos) throws Exception
  {
    // pos chooses the player account route: /player/account when true, /record/player/account
    // otherwise.
    if (pos)
      return createFormButton("Player Info", StyleColor.secondary).onclick(HtmlUtils.js_location(new PathAndQuery("/player/account").addQuery("playerAccountNumber", playerAccountNumber)));
    else
      return createFormButton("Player Info", StyleColor.secondary).onclick(HtmlUtils.js_location(new PathAndQuery("/record/player/account").addQuery("playerAccountNumber", playerAccountNumber)));
  }

  private Button createActionButton(String label) throws Exception
  {
    return new Button().addInner(label).color(StyleColor.success).style("font-size:16px;").ml(0).mr(1).my(0).px(2).py(1);
  }

  private Button createFormButton(String label, StyleColor buttonColor)
  {
    return new Button().addInner(label).color(buttonColor).w(100);
  }

  private Button createFormButton(String label)
  {
    return new Button().addInner(label).color(StyleColor.success).w(100);
  }

  private SubmitButton createFormSubmitButton(String label)
  {
    return new SubmitButton(label).color(StyleColor.success).w(100);
  }

  private LinkButton createFormLinkButton(String label, StyleColor buttonColor, String url)
  {
    return new LinkButton(url).addInner(label).color(buttonColor).w(100);
  }

  private LinkButton createFormLinkButton(String label, String url)
  {
    return new LinkButton(url).addInner(label).color(StyleColor.success).w(100);
  }

  private LinkButton createPlayerButton(String label, String url)
  {
    return createPlayerButton(label, StyleColor.primary, url);
  }
  
  private LinkButton createPlayerButton(String label, StyleColor color, String url)
  {
    // An inline-block heading with normal line height keeps the label vertically centred inside
    // the tall (py 4) button.
    h3 span = new h3().addInner(label).style("display:inline-block;vertical-align:middle;line-height:normal;");
    return (LinkButton) new LinkButton(url).addInner(span).col(DeviceClass.md).m(1).py(4).color(color);
  }


}
