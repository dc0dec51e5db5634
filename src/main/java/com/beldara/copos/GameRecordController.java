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
import com.beldara.common.cogas.PlayerDesignation;
import com.beldara.common.ui.FormControlInputText;
import com.beldara.messaging.pos.PlayerState;
import com.beldara.ui.FormattingUtils;
import org.ralledor.html.attributes.Color;
import org.ralledor.html.bootstrap4.BootStrapUtils;
import org.ralledor.html.bootstrap4.InputText;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.Table;
import org.ralledor.html.bootstrap4.TableHeading;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.ext.CustomCheckBoxControl;
import org.ralledor.html.ext.Content;
import org.ralledor.html.ext.FormQueryBuilder;
import org.ralledor.html.remoting.CallBuilder;
import org.ralledor.html.remoting.DocumentResult;
import org.ralledor.html.tags.div;
import org.ralledor.html.tags.textarea;
import org.ralledor.utils.TypeUtils;
import org.ralledor.utils.Utils;
import com.beldara.common.ui.FormControlInputNumber;
import org.ralledor.html.bootstrap4.ModalCloseButton;
import org.ralledor.html.bootstrap4.ext.ModalDocument;
import org.ralledor.html.enums.autocomplete;
import org.ralledor.html.ext.Head;
import org.ralledor.html.remoting.ModalOption;
import org.ralledor.html.tags.br;
import org.ralledor.html.tags.h5;
import org.ralledor.html.tags.input_number;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.tp.net.EntityStatus;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.ralledor.html.bootstrap4.Col;
import org.ralledor.html.bootstrap4.InputNumber;
import org.ralledor.html.bootstrap4.ModalClose;
import org.ralledor.html.bootstrap4.Select;
import org.ralledor.html.tags.form_get;
import org.ralledor.html.tags.input_hidden;
import org.ralledor.html.tags.option;
import org.ralledor.json.ObjectMapper;
import com.beldara.cogas.messaging.PlayerTransactionType;
import org.ralledor.html.DataTables.DataTableColumnOrder;
import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.DataTables.DataTableOrder;
import org.ralledor.html.bootstrap4.Badge;
import org.ralledor.html.bootstrap4.DataTables.DataTableBootstrap4;
import org.ralledor.html.tags.hr;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import org.ralledor.html.bootstrap4.InputCheckbox;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.bootstrap4.ext.DateTimeRangeLocale;
import org.ralledor.html.bootstrap4.ext.DateTimeRangePicker;
import org.ralledor.html.bootstrap4.ext.DateTimeRangePickerEvents;
import org.ralledor.html.bootstrap4.ext.DateTimeRangePickerOptions;
import org.ralledor.html.elements.FormElement;
import org.ralledor.html.remoting.DocumentInputs;
import com.beldara.common.ui.CommonIcons;
import java.util.TimeZone;
import org.ralledor.html.bootstrap4.ext.Span;
import org.ralledor.html.ext.InputHidden;
import org.ralledor.html.tags.label;
import org.ralledor.html.bootstrap4.ModalHeader;
import org.ralledor.html.bootstrap4.classes.Display;
import org.ralledor.html.elements.TagElement;

/**
 * Requests may arrive gzip-compressed and responses are gzip-encoded. Bodies are read as JSON or
 * JSON Patch, and results are written as JSON, as an HTML element tree or as a remoting update.
 * This is what lets a handler return either a full page Element or a DocumentResult that patches
 * parts of a page already loaded in the browser.
 */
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
  // Supplies the database connector, the display time zone and the page context for every
  // handler.
  private final Service       service;
  // Read from Application.minimumPasswordLength, with a default of 4.
  private final int           minimumPasswordLength;
  // Read from Application.maxTournaments, with a default of 10.
  private final int           maxTournaments;
  // Age limit for voiding an Entry transaction, held in milliseconds. The configured value is in
  // minutes, so the default 180 becomes 180*60*1000 = 10,800,000 ms. viewPlayerAccount shows a
  // Void button only while an entry is younger than this; a value of 0 or less turns the limit
  // off.
  private final long          voidWindow;
  // Read from Application.IRSThreshold, with a default of 60000.
  private final long          IRSThreshold;
  // Upper bound on the entries an item may reach when its existing entries and the units in the
  // current purchase are added together.
  // maxEntries caps one player's entries per tournament on the entry page. callDelay is the
  // delay passed to js_callWithDelay for the print call.
  int                         maxEntries = 10000;

  // Takes the shared service and copies the configured limits into fields. An exception from the
  // configuration reader ends construction, so no controller exists with partial settings.
  public GameRecordController(Service service) throws Throwable
  {
    this.service = service;
    Configuration conf = service.getConfiguration();
    minimumPasswordLength = conf.getIntegerValue("Application.minimumPasswordLength", 4);
    maxTournaments = conf.getIntegerValue("Application.maxTournaments", 10);
    voidWindow = conf.getLongValue("Application.voidWindowMinutes", 180)*60*1000;
    IRSThreshold = conf.getLongValue("Application.IRSThreshold", 60000);
    // Replaces the field's initializer: when the key is absent the cap becomes 100000, not 10000.
    maxEntries = conf.getIntegerValue("Application.Tournaments.maxEntries", 100000);
  }

  // Static class builders for right-aligned and non-wrapping text, built once and shared by every
  // controller instance.
  static final ClassBuilder alignRight = new ClassBuilder().text(TextAlign.right);
  static final ClassBuilder nowrap     = new ClassBuilder().text(TextStyle.nowrap);

  // Adds the player's identity rows to a confirmation table. When both names are empty, the PIN is
  // shown instead; otherwise first and last name are shown and the PIN is left out. For example,
  // names "" and "" give a single PIN row, while "Ann" and "" give two name rows. Both names must
  // be non-null because their lengths are read.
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

  // Builds a standalone error card: one dismissible red alert per message in the order given, then
  // a blue hint and a Reset link to the site root. With no messages, only the hint and the link
  // appear. The session argument is not passed on; the page is created with a null session.
  public Element errorPage(Trace parent, UserSession session, String title, String... errors) throws Throwable
  {
    GameRecordUserPage page = new GameRecordUserPage(parent, service, null, "Error");

    CardDocument document = createWideCardDocument(title);
    // Colors the header text red, so the card reads as an error before the alerts are seen.
    document.header().text(StyleColor.danger);

    page.container().d_flex().justify_content(Justify.center);
    page.container().addInner(document);

    for (String errorMessage : errors)
      document.body().addInner(new Alert().color(StyleColor.danger).addInner(errorMessage).dismissible());

    document.body().addInner(new Alert().color(StyleColor.info).addInner("Click Reset button (top right) to reset POS"));

    document.body().addInner(new LinkButton("/").addInner("Reset").text(StyleColor.dark));

    return page;
  }

  // Turns a server response that reported a failure into an error page listing its status and its
  // message.
  private Element responseErrorPage(Trace parent, UserSession session, BaseResponse response) throws Throwable
  {
    return errorPage(parent, session, "Server Error", "ResponseStatus=" + response.ResponseStatus, response.Message);
  }

  private Element statusCodeErrorPage(Trace parent, UserSession session, JSONResponse<?> response) throws Throwable
  {
    // Only the HTTP status code is shown; the response body is not read.
    return errorPage(parent, session, "Server Error", new String[] { "StatusCode=" + response.getStatusCode() });
  }

  // Static card width styles of 36em and 64em, shared by all instances because the fields are
  // static.
  static Style                 CARD_STYLE       = new Style().width(new Size(36, unit.em));
  static Style                 WIDE_CARD_STYLE  = new Style().width(new Size(64, unit.em));

  
  // Narrow card, 24em wide, used for short forms such as logout and PIN entry.
  CardDocument createNarrowCardDocument(String title)
  {
    return createCardDocument(title, 24);
  }
  
  // Standard card, 42em wide.
  CardDocument createCardDocument(String title)
  {
    return createCardDocument(title, 42);
  }

  // Creates a square-cornered card of the given width in em. A non-null title becomes a centered
  // h4 with id "title" and no margin or padding; a null title adds nothing to the header.
  CardDocument createCardDocument(String title, int size)
  {
    CardDocument document = new CardDocument();
    document.rounded(0);
    document.style(new Style().width(new Size(size, unit.em)));
    if (title != null)
      document.header().addInner(new h4().id("title").addInner(title).addClass(new ClassBuilder().text(TextAlign.center).m(0).p(0).toString()));
    return document;
  }
  
  // Same as createCardDocument but stretched to 100% of its container; used for the tournament
  // tables and confirmation pages.
  CardDocument createFullCardDocument(String title)
  {
    CardDocument document = new CardDocument();
    document.rounded(0);
    document.style(new Style().width(new Size(100, unit.percent)));
    if (title != null)
      document.header().addInner(new h4().id("title").addInner(title).addClass(new ClassBuilder().text(TextAlign.center).m(0).p(0).toString()));
    return document;
  }
  
  // Wide card, 70em, used for lookup tables and the transactions list.
  public CardDocument createWideCardDocument(String title)
  {
    return createCardDocument(title, 70);
  }

  // Untitled card of the standard width.
  CardDocument createCardDocument()
  {
    return createCardDocument(null);
  }

  // A two-column table of label/value rows. The label cell is bold, right-aligned, non-wrapping
  // and padded on its right, and the value cell takes the remaining width. The narrow flag only
  // switches the CSS class between key-value-form-narrow and key-value-form. defaultAlign is
  // applied by the two-argument add.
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

    /**
     * Wide layout with no default alignment.
     */
    public KeyValueForm()
    {
      this(false, null);      
    }

    public KeyValueForm(boolean narrow)
    {
      this(narrow, null);
    }

    /**
     * Adds a row using the alignment given at construction.
     */
    public void add(String name, Object value)
    {
      add(name, value, defaultAlign);
    }
    
    /**
     * Adds an empty row 0.5em high with no cells, used as vertical space between the fields and
     * what follows them.
     */
    public void addSpace()
    {
      tr row = this.returnAddInner(new tr().style("height:0.5em;"));
    }

    /**
     * Adds a row whose label cell holds an element rather than text. The value cell gets the full
     * width but no alignment and no boxed styling.
     */
    public void addElements(Element name, Element value)
    {      
      tr row = this.returnAddInner(new tr());
      row.addInner(new td().addInner(name).style(new Style().white_space(white_space.nowrap).font_weight(font_weight.bold).text_align(text_align.right).padding_right(new Size(0.5, unit.em))));
      td td = new td().addInner(value).style(new Style().width(new Size(100, unit.percent)));
      row.addInner(td);
    }
    
    /**
     * Adds one row. With a name, the label cell is followed by the value: Long, String, Double and
     * Integer values get padded dark-on-white boxing, while elements such as inputs and alerts are
     * added unstyled. Without a name, the first cell stays empty and the value sits in the second
     * column; scalar values are upper-cased first, so "Total due" shows as "TOTAL DUE".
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
        
        if (value instanceof Long || value instanceof String || value instanceof Double || value instanceof Integer)
          td.addClass(new ClassBuilder().px(2).text(StyleColor.dark).bg(StyleColor.white).toString());
        row.addInner(td);
      }
      else
      {
        // The uppercase branch applies only to the four scalar types; an Alert or a button passed
        // with a null name goes through the else branch unchanged.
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

  // Renders the clerk login card. The form posts user and password to /record/login/do. An error
  // text, when present, is shown as a dismissible alert above the fields.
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
        
    // The error arrives as a query parameter or from doLogin, and it is escaped before it goes
    // into the page.
    if(error!=null)
      inputForm.add(null, new Alert().addInner(escapeHtml(error)).dismissible().color(StyleColor.danger));

    InputGroup user = new InputGroup();
    user.addInner(new input_text().name("user").placeholder("User").addClass("form-control").autofocus());
    inputForm.add("User", user);
    
    InputGroup password = new InputGroup();
    input_password passwordInput = password.returnAddInner(new input_password().name("password").placeholder("Password").id("password").addClass("form-control"));
    a togglePassword = new a().addInner("Show").style("width:3em;");
    // Clicking the Show link toggles the password field between hidden and plain text, swapping
    // the link text between Show and Hide.
    togglePassword.onclick(HtmlUtils.js_peekPassword(passwordInput.id(), togglePassword.id(), "Show", "Hide"));
    password.append(new InputGroupText().addInner(togglePassword));
    inputForm.add("Password", password);

    // A null name puts the full-width submit button in the value column, under the inputs.
    inputForm.add(null, createFormSubmitButton("LOG IN"));

    return page;
  }

  // Authenticates a clerk and opens a session. The steps run in this order: find the client's
  // device ID, check the credentials, require the Clerk role, create and register a session under
  // a new token, set the X-Token cookie, then render the home page in the same response. Any
  // failure re-renders the login page with a message and creates no session.
  @POST
  @Path("/login/do")
  public Element doLogin(Trace parent, Context context, @QueryParam("user") String user, @QueryParam("password") String password) throws Throwable
  {
    // The device ID is the closest client remote host of the request. It is stored on the session
    // and later put into the go-to-login link on logout.
    String deviceUniqueID = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
    
    UserInfo userInfo = service.getUserController().login(parent, user, password);
    // A null result means the credentials were rejected.
    if (userInfo == null)
      return login(parent, context, "Unable to login. Invalid user or password.");
    
    // Valid credentials without the Clerk role get the shorter "Unable to login." message.
    if(!userInfo.hasRole(Role.Clerk))
      return login(parent, context, "Unable to login.");
    
    SessionLogin userObject = new SessionLogin();
    userObject.user = user;
    userObject.credentials = password;

    String token = service.generateSessionToken();
    UserSession session = new UserSession(this.service, token, userInfo, 0, deviceUniqueID, false);

    // The session is registered before the cookie is set, so the token in the cookie already
    // resolves when the SessionFilter checks the next request.
    service.getSessionManager().addSession(parent, session);

    // The path "/" makes the browser send the token on every route, including the /user and
    // /player routes outside /record that some buttons link to.
    Cookie pinTokenCookie = new Cookie("X-Token", token);
    pinTokenCookie.setPath("/");
    context.getHttpServletResponse().addCookie(pinTokenCookie);

    // Renders home directly instead of redirecting; the cookie travels with this same response.
    return userMain(parent, session);
  }

  // Confirmation page for clerk logout. Its single button posts to /record/user/logout, which
  // doLogout handles.
  @GET
  @Path("/user/logout")
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element logout(Trace parent, @StateParam UserSession session) throws Throwable
  {
       
    GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "LOGOUT");
    page.container().d_flex().justify_content(Justify.center);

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
  
  // Lists each role of the logged-in clerk, one per paragraph, in the order the user info returns
  // them.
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
  
  // Result of closing a cash drawer session: the summed value taken out of the drawer and the ID
  // of the Bleed transaction that records it. Both stay 0 when the session was already closed.
  static class CashDrawerSessionResult
  {
    public long bleedAmount       = 0;
    public long transactionID = 0;
  }
  
  // Closes an open cash drawer session and empties it into a Bleed transaction, all inside one
  // database transaction. The denomination counts are copied into CashDrawerTransactionAmounts and
  // summed, then set to zero, so the drawer reads empty afterwards. Only a session that is still
  // open is touched; for a closed or unknown ID nothing is written and a zeroed result is
  // returned.
  CashDrawerSessionResult closeCashDrawerSession(Trace parent, Accessor accessor, boolean bleed, long cashDrawerSessionID) throws Throwable
  {
    Timestamp nowTs = SqlUtils.now();
    CashDrawerSessionResult result = new CashDrawerSessionResult();

    try (Transaction transaction = accessor.beginTransaction("CloseCashDrawerSession"))
    {
      // The Closed IS NULL condition works as a guard. Exactly one updated row means this call
      // closed the session, so a second close attempt skips the bleed entirely.
      if (accessor.executeUpdate(parent, null, "UPDATE CashDrawerSessions SET Closed=? WHERE Closed IS NULL AND ID=?", nowTs, cashDrawerSessionID) == 1)
      {
        
        result.transactionID = SqlUtils.insertAndGetLongKey(parent, accessor, "CashDrawerTransactions", new NameObject("TransactionTypeValue", CashDrawerTransactionType.Bleed.getValue()), new NameObject("CashDrawerSessionID", cashDrawerSessionID), new NameObject("Created", nowTs));
        RowSet rs = accessor.executeQuery(parent, null, "SELECT * FROM CashDrawerAmounts WHERE SessionID=?", cashDrawerSessionID);
        for (int j = 0; j < rs.size(); j++)
        {
          Row r = rs.getRow(j);
          
          long denomination = r.getINTEGER("Denomination");
          long count = r.getBIGINT("Count");
          // Each row adds count times denomination. For example, 3 of 500 and 2 of 100 give a
          // bleed amount of 1,700.
          result.bleedAmount += count*denomination;
          SqlUtils.insert(parent, accessor, "CashDrawerTransactionAmounts", new NameObject("TransactionID", result.transactionID), new NameObject("Denomination", denomination), new NameObject("Count", count));
        }

        // Counts are zeroed only after they have been copied, so the transaction amounts keep the
        // counts from before the close.
        accessor.executeUpdate(parent, null, "UPDATE CashDrawerAmounts SET Count=0 WHERE SessionID=?", cashDrawerSessionID);
        // The commit happens only on the closing path. When the guard fails, the transaction is
        // closed uncommitted and nothing has been written.
        transaction.commit();
      }
    }
    return result;

  }
  
  // Ends the clerk's session and shows a summary card with a link back to the login page. The page
  // is built with a null session because the session is about to be removed.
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
         
    // The device ID is read from the session before the session is removed below, and it is
    // carried in the login link's query.
    card.body().addInner(createFormLinkButton("GO TO LOGIN",new PathAndQuery("/record/login").addQuery("deviceUniqueID", session.getDeviceUniqueID()).toString()));
  
    // Removal happens last, after everything that reads the session has run.
    service.getSessionManager().removeSessionByToken(parent, session.getToken());
    return page;
  }

  // Builds a gray Player Info button that navigates to the player page. pos selects the
  // /player/account route outside this controller; otherwise the button goes to
  // /record/player/account, which playerActions handles.
  private Button createFormBackToPlayerAccountButton(long playerAccountNumber, boolean pos) throws Exception
  {
    if (pos)
      return createFormButton("Player Info", StyleColor.secondary).onclick(HtmlUtils.js_location(new PathAndQuery("/player/account").addQuery("playerAccountNumber", playerAccountNumber)));
    else
      return createFormButton("Player Info", StyleColor.secondary).onclick(HtmlUtils.js_location(new PathAndQuery("/record/player/account").addQuery("playerAccountNumber", playerAccountNumber)));
  }

  // Compact green action button sized for inline use.
  private Button createActionButton(String label) throws Exception
  {
    return new Button().addInner(label).color(StyleColor.success).style("font-size:16px;").ml(0).mr(1).my(0).px(2).py(1);
  }

  // Full-width button in the given color; it has no click action until the caller sets one.
  private Button createFormButton(String label, StyleColor buttonColor)
  {
    return new Button().addInner(label).color(buttonColor).w(100);
  }

  private Button createFormButton(String label)
  {
    return new Button().addInner(label).color(StyleColor.success).w(100);
  }

  // Full-width green submit button for the enclosing form.
  SubmitButton createFormSubmitButton(String label)
  {
    return new SubmitButton(label).color(StyleColor.success).w(100);
  }

  // Full-width link button in the given color.
  LinkButton createFormLinkButton(String label, StyleColor buttonColor, String url)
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
  
  // Large menu tile: the label is an inline-block h3 inside a medium-column link button with
  // vertical padding. Used on the player page's action grid.
  private LinkButton createPlayerButton(String label, StyleColor color, String url)
  {
    h3 span = new h3().addInner(label).style("display:inline-block;vertical-align:middle;line-height:normal;");
    return (LinkButton) new LinkButton(url).addInner(span).col(DeviceClass.md).m(1).py(4).color(color);
  }



	// Home-screen tile. The label sits in a 5em-high box whose line-height equals its height,
	// which centers a single line vertically, while white-space normal lets a long label wrap.
	LinkButton createMainButton(String label, StyleColor color, String url) {
		h3 span = (h3) new h3().addInner(label).style("display:inline-block;vertical-align:middle;line-height:normal;");
		div div = (div) new div().style("white-space:normal;text-align:center;line-height:5em;height:5em;")
				.addInner(span);
		LinkButton button = (LinkButton) new LinkButton(url).addInner(div).col(DeviceClass.md).m(1).py(5).color(color);
		return button;
	}

	LinkButton createMainButton(String label, String url) {
		return createMainButton(label, StyleColor.primary, url);
	}

	// Home link: POS mode goes to /user/main, otherwise to this controller's /record/user/main.
	private LinkButton createFormHomeButton(boolean posMode) {
		if (posMode)
			return createFormLinkButton("Home", StyleColor.dark, "/user/main");
		return createFormLinkButton("Home", StyleColor.dark, "/record/user/main");
	}

	// This is the delay handed to HtmlUtils.js_callWithDelay before the receipt print call runs.
	// Delay handed to js_returnFunctionWithDelay before the receipt print call runs.
	int callDelay = 10;

	// Replaces the five HTML-significant characters in one pass, so an existing "&amp;" becomes
	// "&amp;amp;". The text must not be null, since text.length() is called first.
	// Escapes the five characters that are significant in HTML text and attribute values, in a
	// single pass, so existing entities are escaped again: "a<b & &lt;" becomes "a&lt;b &amp;
	// &amp;lt;". The text must not be null.
	private static String escapeHtml(String text) {
		// Sized to the input length as a starting capacity; each escaped character expands to
		// several, so the builder may grow.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// Loads one player's info through a short-lived accessor, which is closed before returning.
	// playerActions treats a null result as PIN not found.
	PlayerInfo getPlayerInfo(Trace parent, long playerAccountNumber) throws Throwable {
		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			return PlayerInfo.getPlayerInfo(parent, service, accessor, playerAccountNumber);
		}
	}

	// Main player page: a Player Info card, an Account Info card with balances and a quick PIN
	// lookup, and a grid of action tiles. Without an account number it renders the same layout
	// from an empty PlayerInfo, with blank fields and the record tiles disabled, so it doubles as
	// the landing page for a PIN search. PINNotFoundError, when given, is shown in the account
	// card's footer.
	@GET
	@Path("/player/account")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public Element playerActions(Trace parent, @StateParam UserSession session,
			@QueryParam("playerAccountNumber") Long playerAccountNumber, @QueryParam("print") boolean print,
			@QueryParam("PINNotFoundError") String PINNotFoundError) throws Throwable {
		PlayerInfo player = null;

		if (playerAccountNumber != null) {
			player = getPlayerInfo(parent, playerAccountNumber);
			// A player without an active PIN (or an unknown number) is answered as a PIN not found.
			if (player == null)
				return playerActions(parent, session, null, false, "PIN not found");
		} else {
			// An empty PlayerInfo lets every field below render with default values, without null
			// checks.
			player = new PlayerInfo();
		}

		GameRecordUserPage document = new GameRecordUserPage(parent, service, session, "Player Account");
		SqlUtils.now();

		// Layout: a centered row with two 30em cards, then a second row holding a 60em menu card.
		Item container = (Item) document.body().returnAddInner(new Item());
		org.ralledor.html.bootstrap4.Row topRow = (org.ralledor.html.bootstrap4.Row) new org.ralledor.html.bootstrap4.Row().d_flex()
				.justify_content(Justify.center).no_gutters();
		container.addInner(topRow);
		CardDocument leftCard = createCardDocument("PLAYER INFO", 30);

		topRow.addInner(leftCard);

		CardDocument rightCard = createCardDocument("ACCOUNT INFO", 30);
		topRow.addInner(rightCard);

		KeyValueForm leftForm = new KeyValueForm();
		leftCard.body().addInner(leftForm);
		KeyValueForm rightForm = new KeyValueForm();
		rightCard.body().addInner(rightForm);

		leftForm.add("First Name", player.firstName);
		leftForm.add("Last Name", player.lastName);
		leftForm.add("Address 1", player.address1);
		leftForm.add("Address 2", player.address2);
		{
			StringBuilder sb = new StringBuilder();
			// Joins state and zip with a comma only when both are present. "AB" and "12345" give
			// "AB, 12345", a zip alone gives "12345", and neither gives an empty value.
			if (!TypeUtils.isNullOrSpace(player.state))
				sb.append(player.state);
			if (!TypeUtils.isNullOrSpace(player.zip)) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(player.zip);
			}
			leftForm.add("State, Zip", sb.toString());
		}
		leftForm.add("Phone", player.phone);
		leftForm.add("Email", player.email);
		leftForm.add("D.L./ID #", player.ID);
		leftForm.add("Designation", player.playerDesignation);

		// The Points shown on the page are the cashable plus the non-cashable balance; for
		// example, 1,200 and 300 show as 1,500.
		long totalCashBalance = player.cashableCashBalance + player.nonCashableCashBalance;

		Element pinBadge = null;
		// The PIN badge is built only when the player has a PIN; otherwise the PIN row is left
		// empty.
		if (!TypeUtils.isNullOrEmpty((player.PIN))) {
			pinBadge = ((Item) new Item().addInner(player.PIN)).pl(2);
		}

		Item item = new Item();
		item.addInner(pinBadge);
		rightForm.add("PIN", item);
		rightForm.add("Notes",
				((textarea) new textarea().name("Notes").readonly().rows(2).addInner(player.notes)).addClass(new ClassBuilder().w(100).toString()));

		// The checkbox reflects the player's state and is rendered disabled, so this page shows
		// the status without offering a change. Its label gets the fixed id that changeStatus
		// targets when it reports a new state.
		CustomCheckBoxControl control = new CustomCheckBoxControl(
				player.playerState == PlayerState.Active ? "Active" : "Deactivated", "active");
		control.checkBox().checked(player.playerState == PlayerState.Active);

		control.checkBox().disabled();
		control.label().id("playerStateLabel");

		// The change handler posts the checkbox state and the account number to /player/status.
		FormQueryBuilder query = new FormQueryBuilder();
		query.checked(control.checkBox());
		query.add("playerAccountNumber", playerAccountNumber);
		control.checkBox()
				.onchange(new CallBuilder().js_post(new PathAndQuery("/player/status"), query).toString());

		// Without an account there is nothing to change, so the row gets no control.
		if (playerAccountNumber == null)
			control = null;
		rightForm.add("Account Status", control);

		// Points stay blank on the empty page instead of showing zero.
		rightForm.add("Points", playerAccountNumber == null ? "" : FormattingUtils.formatThousands(totalCashBalance));

		// Balances table. The Bingo row is always shown and the Skill row only for VIP players;
		// each row shows the balance, the open entries and the available cashouts.
		Table table = (Table) new Table().text(TextAlign.right);

		TableHeading heading = new TableHeading();
		heading.add("", "GC Balances", "Entries", "Thresholds");
		table.addHeading(heading);

		rightCard.body().addInner(table);

		{
			TableRow tr = new TableRow();
			tr.add("Bingo", FormattingUtils.formatCash(player.bingoBalance), FormattingUtils.formatThousands(player.bingoEntries),
					FormattingUtils.formatThousands(player.availableBingoCashouts));
			table.addRow(tr);
		}

		if (player.playerDesignation == PlayerDesignation.VIP) {
			TableRow tr = new TableRow();
			tr.add("Skill", FormattingUtils.formatCash(player.skillBalance), FormattingUtils.formatThousands(player.tournamentEntries),
					FormattingUtils.formatThousands(player.availableSkillsCashouts));
			table.addRow(tr);
		}

		// The error comes from a query parameter and is escaped before display.
		if (PINNotFoundError != null) {
			((Alert) rightCard.footer().returnAddInner(new Alert())).addInner(escapeHtml(PINNotFoundError)).dismissible()
					.color(StyleColor.warning);
		}

		// The quick lookup posts the typed PIN to lookupAccountByPIN, which reopens this page for
		// the matching account.
		form_post PINform = new form_post();
		PINform.action("/record/player/account/quick/PIN");

		rightCard.body().addInner(PINform);
		InputGroup group = (InputGroup) PINform.returnAddInner(new InputGroup()).w(100);
		group.prepend("PIN");
		InputText inputText = (InputText) group.returnAddInner(new InputText().form_control().name("PIN"));
		inputText.autofocus();

		SubmitButton button = new SubmitButton("&#x1F50D;").color(StyleColor.info).text(StyleColor.light);
		// Pressing Enter in the PIN field clicks the lookup button
		inputText.onkeydown("(function(){if (window.event.keyCode==13){" + HtmlUtils.js_elementStatement(button.id(), "click") + ";}}())");

		group.append(button);

		org.ralledor.html.bootstrap4.Row menuCardRow = (org.ralledor.html.bootstrap4.Row) new org.ralledor.html.bootstrap4.Row()
				.d_flex().justify_content(Justify.center).no_gutters();
		container.addInner(menuCardRow);
		CardDocument menuCard = (CardDocument) menuCardRow
				.returnAddInner(createCardDocument(null, 60));

		Item itemRow = null;
		LinkButton button2 = null;

		// First menu row: Home and View Transactions. The transactions link is built even when
		// there is no account number.
		itemRow = (Item) new Item().d_flex().justify_content(Justify.center);
		menuCard.body().addInner(itemRow);
		button2 = (LinkButton) itemRow.returnAddInner(
				createPlayerButton("Home", StyleColor.dark, new PathAndQuery("/record/user/main").toString()));

		button2 = (LinkButton) itemRow.returnAddInner(createPlayerButton("View Transactions", StyleColor.success,
				new PathAndQuery("/record/player/transactions/view").addQuery("playerAccountNumber", playerAccountNumber).toString()));

		// Second menu row: the four entry and record tiles, each disabled by its own rule.
		itemRow = (Item) new Item().d_flex().justify_content(Justify.center);
		menuCard.body().addInner(itemRow);

		{
			LinkButton purchaseCards = (LinkButton) itemRow.returnAddInner(createPlayerButton("Enter Bingo Game",
					StyleColor.success, new PathAndQuery("/record/player/purchaseBingo")
							.addQuery("PlayerAccountNumber", playerAccountNumber).toString()));
			// Entering bingo needs a nonzero bingo balance and no open bingo entries, so a player
			// holds at most one pending bingo entry from this page. A balance of 0 or one open
			// entry disables the tile.
			if (player.bingoBalance == 0 || player.bingoEntries > 0) {
				purchaseCards.disabled();
			}
		}

		{
			LinkButton recordButton = (LinkButton) itemRow.returnAddInner(createPlayerButton("Record Bingo Game", StyleColor.success,
					new PathAndQuery("/record/player/bingo/cashout").addQuery("PIN", player.PIN).toString()));

			// Recording needs a known player with at least one open bingo entry. The link carries
			// the PIN, not the account number.
			if (playerAccountNumber == null || player.bingoEntries == 0) {
				recordButton.disabled();
			}
		}

		{
			{
				LinkButton enterButton = (LinkButton) itemRow.returnAddInner(createPlayerButton("Enter Skill Tournament",
						StyleColor.success, new PathAndQuery("/record/player/tournament/enter")
								.addQuery("PlayerAccountNumber", playerAccountNumber).toString()));

				// The skill tiles get a custom background color that sets them apart from the
				// bingo tiles.
				enterButton.style(new Style().background_color(Color.rgb(204, 85, 0)));
				// Entering a tournament needs a nonzero skill balance and no open tournament
				// entries.
				if (player.skillBalance == 0 || player.tournamentEntries > 0) {
					enterButton.disabled();
				}

				// Players with designation None can never enter a skill tournament from here,
				// whatever their balance.
				if (player.playerDesignation == PlayerDesignation.None) {
					enterButton.disabled();
				}
			}

			{
				LinkButton recordButton = (LinkButton) itemRow
						.returnAddInner(createPlayerButton("Record Skill Game", new PathAndQuery("/record/player/account/withdraw2")
								.addQuery("PIN", player.PIN).toString()));
				recordButton.style(new Style().background_color(Color.rgb(204, 85, 0)));

				// Recording a skill game needs a known player with at least one open tournament
				// entry.
				if (playerAccountNumber == null || player.tournamentEntries == 0) {
					recordButton.disabled();
				}
			}

		}

		document.head().addInner(BootStrapUtils.readyToolTipScript());
		return document;
	}

	// Resolves a PIN to its account and opens that player's page. Only active PINs match, because
	// retired ones carry a Retired timestamp. An unknown PIN reopens the empty player page with
	// the PIN not found message.
	@POST
	@Path("/player/account/quick/PIN")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public Element lookupAccountByPIN(Trace parent, @StateParam UserSession session, @QueryParam("PIN") String PIN)
			throws Throwable {
		Row row = SqlUtils.executeQueryOne(parent, service.getConnector(), null,
				"SELECT * FROM PINs WHERE Retired is NULL AND PIN=?", PIN);

		if (row == null)
			return playerActions(parent, session, null, false, "PIN not found");

		long playerAccountNumber = row.getBIGINT("PlayerAccountNumber");

		return playerActions(parent, session, playerAccountNumber, false, null);
	}

	// Sets the player's state to Active or Inactive and returns an update that rewrites the label
	// with id playerStateLabel. The label changes even if no row matched the account number,
	// because the update count is not checked.
	@POST
	@Path("/player/status")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public DocumentResult changeStatus(Trace parent, @StateParam UserSession session,
			@QueryParam("playerAccountNumber") long playerAccountNumber, @QueryParam("active") boolean active)
			throws Throwable {
		DocumentResult result = new DocumentResult();

		PlayerState state = active ? PlayerState.Active : PlayerState.Inactive;
		SqlUtils.executeUpdate(parent, service.getConnector(), null,
				"UPDATE Players SET PlayerStateValue=? WHERE AccountNumber=?", state.getValue(), playerAccountNumber);

		if (active)
			result.setHtml("playerStateLabel", "Active");
		else
			result.setHtml("playerStateLabel", "Deactivated");
		return result;
	}

	// Live search page. Every keyup posts the current PIN text, together with posMode, to
	// searchAccountPIN, which replaces the body of the results table. posMode is passed through so
	// the Select buttons point at the POS player page or the record player page.
	@GET
	@Path("/player/PIN/lookup")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public Element lookupPIN(Trace parent, @StateParam UserSession session, @QueryParam("posMode") boolean posMode) throws Throwable {
		GameRecordUserPage document = new GameRecordUserPage(parent, service, session, "Lookup Player By PIN");
		((Container) document.container().d_flex()).justify_content(Justify.center);

		CardDocument card = createWideCardDocument("LOOKUP PLAYER ACCOUNT BY PIN");

		document.container().addInner(card);
		KeyValueForm keyValueForm = new KeyValueForm();
		card.body().addInner(keyValueForm);

		InputGroup group = new InputGroup();
		FormControlInputText name = (FormControlInputText) group.returnAddInner(new FormControlInputText()).name("PIN")
				.placeholder("Enter PIN").autofocus();
		keyValueForm.add("PIN", name);

		FormQueryBuilder query = new FormQueryBuilder();
		query.value(name);
		query.add("posMode", posMode);

		name.onkeyup(new CallBuilder().js_post(new PathAndQuery("/record/player/PIN/lookup"), query));

		TableHeading th = new TableHeading();

		// Six data headings plus an empty one for the Select button column.
		th.add("First Name", "Last Name", "Address", "City", "State", "Status", "");

		Table table = new Table(th);
		table.text(StyleColor.dark);

		card.body().addInner(table);

		// searchAccountPIN targets this tbody id; renaming it on either side breaks the live
		// update.
		table.tbody().id("tableBody");

		return document;
	}

	@POST
	@Path("/player/PIN/lookup")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public DocumentResult searchAccountPIN(Trace parent, @StateParam UserSession session,
			@QueryParam("PIN") String PIN, @QueryParam("posMode") boolean posMode) throws Throwable {
		DocumentResult documentResult = new DocumentResult();

		// Substring match: typing "12" matches any active PIN that contains 12. A % or _ typed by
		// the clerk also acts as a LIKE wildcard.
		String PINPattern = "%" + PIN + "%";

		// The query asks for one row more than will be shown, and the result is then trimmed to
		// eight, so at most eight matches are rendered.
		int maxResults = 8;
		// The Retired IS NULL test sits in the join, so only active PINs are joined. Players
		// without one get a null PIN, which LIKE never matches, so they drop out of the results.
		RowSet rowSet = service.getConnector().executeQuery(parent, null,
				"SELECT TOP (?) * FROM Players LEFT JOIN PINs ON Players.AccountNumber=PINs.PlayerAccountNumber AND Retired IS NULL WHERE PIN LIKE ?",
				maxResults + 1, PINPattern);
		int resultSize = rowSet.size();
		if (resultSize > maxResults)
			resultSize = maxResults;

		Content content = new Content();
		for (int i = 0; i < resultSize; i++) {
			Row row = rowSet.getRow(i);
			TableRow tr = new TableRow();
			PlayerState playerState = PlayerState.fromValue(row.getSMALLINT("PlayerStateValue"));

			tr.add(row.getVARCHAR("FirstName"), row.getVARCHAR("LastName"), row.getVARCHAR("Address1"),
					row.getVARCHAR("City"), row.getVARCHAR("State"), playerState.getName());
			long playerAccountNumber = row.getBIGINT("AccountNumber");
			// Active players get a Select button. Banned players get no button and a warning
			// background. Any other state, such as Inactive, can still be selected but is
			// highlighted with the warning background.
			if (playerState == PlayerState.Active) {
				LinkButton button = (LinkButton) new LinkButton(
						new PathAndQuery(posMode ? "/player/account" : "/record/player/account").addQuery("playerAccountNumber", playerAccountNumber).toString()).addInner("Select")
								.color(StyleColor.success).deviceClass(DeviceClass.sm);
				tr.add(((Item) new Item().text(TextAlign.right)).addInner(button));

			} else if (playerState == PlayerState.Banned) {
				tr.add("");
				tr.bg(StyleColor.warning);
			} else {
				LinkButton button = (LinkButton) new LinkButton(
						new PathAndQuery(posMode ? "/player/account" : "/record/player/account").addQuery("playerAccountNumber", playerAccountNumber).toString()).addInner("Select")
								.color(StyleColor.success).deviceClass(DeviceClass.sm);
				tr.add(((Item) new Item().text(TextAlign.right)).addInner(button));

				tr.bg(StyleColor.warning);
			}
			content.addInner(tr);
		}
		// Replaces the whole table body, so an empty match list clears the earlier results.
		documentResult.setHtml("tableBody", content);
		return documentResult;
	}

	// Name search page. Every keyup posts the name text and posMode to searchAccount, whose rows
	// replace the table body with id tableBody.
	@GET
	@Path("/player/account/lookup")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public Element lookupAccount(Trace parent, @StateParam UserSession session, @QueryParam("posMode") boolean posMode) throws Throwable {
		GameRecordUserPage document = new GameRecordUserPage(parent, service, session,
				"Lookup Player. Enter first name and last name to get better results.");

		((Container) document.container().d_flex()).justify_content(Justify.center);

		CardDocument card = createWideCardDocument("LOOKUP PLAYER ACCOUNT");
		((Item) ((Item) card.header().returnAddInner(new Item())).addInner("Enter first name and last name or PIN").w(100)
				.text(TextAlign.center)).mt(2);

		document.container().addInner(card);
		KeyValueForm keyValueForm = new KeyValueForm();
		card.body().addInner(keyValueForm);

		InputGroup group = new InputGroup();
		FormControlInputText name = (FormControlInputText) group.returnAddInner(new FormControlInputText()).name("name")
				.placeholder("Enter first and last name to start search").autofocus();
		keyValueForm.add("Name", name);

		FormQueryBuilder query = new FormQueryBuilder();
		query.value(name);
		query.add("posMode", posMode);

		name.onkeyup(new CallBuilder().js_post(new PathAndQuery("/record/player/account/lookup/name"), query));

		TableHeading th = new TableHeading();

		th.add("First Name", "Last Name", "Address", "City", "State", "Status", "State", "");

		Table table = new Table(th);
		table.text(StyleColor.dark);

		card.body().addInner(table);

		table.tbody().id("tableBody");

		return document;
	}

	// Live name search. Commas are turned into spaces and the text is split on spaces. With two or
	// more words, the first word is matched against first names and the second against last names,
	// both as substrings; a single word is matched against first name, last name or PIN. At most
	// eight rows are rendered, styled as in searchAccountPIN.
	@POST
	@Path("/player/account/lookup/name")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public DocumentResult searchAccount(Trace parent, @StateParam UserSession session,
			@QueryParam("name") String name, @QueryParam("posMode") boolean posMode) throws Throwable {
		DocumentResult documentResult = new DocumentResult();

		// A null or blank query returns an empty update, which leaves the rows shown before in
		// place.
		if (name == null)
			return documentResult;
		// A comma is treated as a separator, so "Ann,Lee" searches for first name Ann and last
		// name Lee.
		name = name.replace(',', ' ');
		name = name.trim();
		if (name.length() < 1)
			return documentResult;

		String[] parts = Utils.split(name, ' ');

		// Each word is wrapped for a substring match: "an" becomes "%an%".
		String firstName = "%" + parts[0] + "%";
		String lastName = "";
		// Words after the second are ignored.
		if (parts.length > 1)
			lastName = "%" + parts[1] + "%";
		else
			lastName = firstName;

		int maxResults = 8;
		RowSet rowSet = null;
		// With two words, both conditions must hold: "an le" matches Ann Lee but not Ann Smith.
		if (parts.length > 1)
			rowSet = service.getConnector().executeQuery(parent, null,
					"SELECT TOP (?) * FROM Players LEFT JOIN PINs ON Players.AccountNumber=PINs.PlayerAccountNumber AND Retired IS NULL WHERE (FirstName LIKE ? AND LastName LIKE ?)",
					maxResults + 1, firstName, lastName);
		else
			rowSet = service.getConnector().executeQuery(parent, null,
					"SELECT TOP (?) * FROM Players LEFT JOIN PINs ON Players.AccountNumber=PINs.PlayerAccountNumber AND Retired IS NULL WHERE (FirstName LIKE ? OR LastName LIKE ? OR PIN LIKE ?)",
					maxResults + 1, firstName, firstName, firstName);

		int resultSize = rowSet.size();
		if (resultSize > maxResults)
			resultSize = maxResults;

		Content content = new Content();
		for (int i = 0; i < resultSize; i++) {
			Row row = rowSet.getRow(i);
			TableRow tr = new TableRow();
			PlayerState playerState = PlayerState.fromValue(row.getSMALLINT("PlayerStateValue"));

			tr.add(row.getVARCHAR("FirstName"), row.getVARCHAR("LastName"), row.getVARCHAR("Address1"),
					row.getVARCHAR("City"), row.getVARCHAR("State"), playerState.getName());
			long playerAccountNumber = row.getBIGINT("AccountNumber");
			if (playerState == PlayerState.Active) {
				LinkButton button = (LinkButton) new LinkButton(
						new PathAndQuery(posMode ? "/player/account" : "/record/player/account").addQuery("playerAccountNumber", playerAccountNumber).toString()).addInner("Select")
								.color(StyleColor.success).deviceClass(DeviceClass.sm);
				tr.add(((Item) new Item().text(TextAlign.right)).addInner(button));

			} else if (playerState == PlayerState.Banned) {
				tr.add("");
				tr.bg(StyleColor.warning);
			} else {
				LinkButton button = (LinkButton) new LinkButton(
						new PathAndQuery(posMode ? "/player/account" : "/record/player/account").addQuery("playerAccountNumber", playerAccountNumber).toString()).addInner("Select")
								.color(StyleColor.success).deviceClass(DeviceClass.sm);
				tr.add(((Item) new Item().text(TextAlign.right)).addInner(button));

				tr.bg(StyleColor.warning);
			}
			content.addInner(tr);
		}
		documentResult.setHtml("tableBody", content);
		return documentResult;
	}

  // Adds the identity rows for the record and cashout forms: first and last name, the cashable
  // balance as Point Balance, and the PIN only when includePIN is true.
  void showPlayerInfo(Head head, KeyValueForm keyValueForm, PlayerInfo info, boolean includePIN)
  {
    keyValueForm.add("First Name", info.firstName);
    keyValueForm.add("Last Name", info.lastName);
    keyValueForm.add("Point Balance", FormattingUtils.formatThousands(info.cashableCashBalance));

    Element pinBadge = new Item().addInner(info.PIN);
    if (includePIN)
      keyValueForm.add("PIN", pinBadge);
  }

  // Bingo variant: the same rows, but the balance shown is the bingo balance, formatted as cash.
  void showBingoPlayerInfo(Head head, KeyValueForm keyValueForm, PlayerInfo info, boolean includePIN)
  {
    keyValueForm.add("First Name", info.firstName);
    keyValueForm.add("Last Name", info.lastName);
    keyValueForm.add("Bingo GC Balance", FormattingUtils.formatCash(info.bingoBalance));

    Element pinBadge = new Item().addInner(info.PIN);
    if (includePIN)
      keyValueForm.add("PIN", pinBadge);
  }

  // Skill variant: shows the skill balance, formatted as cash.
  void showSkillPlayerInfo(Head head, KeyValueForm keyValueForm, PlayerInfo info, boolean includePIN)
  {
    keyValueForm.add("First Name", info.firstName);
    keyValueForm.add("Last Name", info.lastName);
    keyValueForm.add("Skill GC Balance", FormattingUtils.formatCash(info.skillBalance));

    Element pinBadge = new Item().addInner(info.PIN);
    if (includePIN)
      keyValueForm.add("PIN", pinBadge);
  }

  // Form for ending a player's open game terminal sessions by PIN; it posts to doLogoutAccountPIN.
  @GET
  @Path("/player/account/logout/PIN")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element logoutAccountPIN(Trace parent, @StateParam UserSession session, @QueryParam("error") String error) throws Throwable
  {
    GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "LOGOUT PIN");

    page.container().d_flex().justify_content(Justify.center);
    form_post form = new form_post().action("/record/player/account/logout/PIN");
    page.container().addInner(form);

    CardDocument card = createNarrowCardDocument("LOGOUT PIN");
    form.addInner(card);

    KeyValueForm keyValueForm = new KeyValueForm();
    card.body().addInner(keyValueForm);
    // The 0 to 999999999 range and the required flag are checked by the browser only; the POST
    // handler accepts any string.
    keyValueForm.add("PIN", new FormControlInputNumber().name("PIN").min(0).max(999999999).required().autofocus());
    keyValueForm.addSpace();
    card.body().addInner(createFormSubmitButton("LOGOUT PIN"));
    card.body().addInner(new p());
    card.body().addInner(createFormHomeButton(false));

    // The alert is added after the spacer, so it renders beneath the PIN field. The error text
    // comes from the query parameter and is escaped.
    if (error != null)
      keyValueForm.add(null, new Alert().addInner(escapeHtml(error)).color(StyleColor.danger).dismissible());
    return page;
  }

  // Closes every open terminal session for the PIN, stamping the close time and this clerk's ID.
  // The number of rows changed picks the message: one or more means sessions were closed, zero
  // means none were open, so repeating the call is harmless.
  @POST
  @Path("/player/account/logout/PIN")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element doLogoutAccountPIN(Trace parent, @StateParam UserSession session, @QueryParam("PIN") String PIN) throws Throwable
  {
    GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "LOGOUT PIN");
    page.container().d_flex().justify_content(Justify.center);
    CardDocument card = createCardDocument("LOGOUT PIN");
    page.container().returnAddInner(card);

    Timestamp nowTs = SqlUtils.now();
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      // Only rows with Closed IS NULL are touched, so sessions that are already closed keep their
      // original close time and cashier.
      int updated = accessor.executeUpdate(parent, null, "UPDATE Sessions SET Closed=?,CloseCashierID=? WHERE PIN=? AND Closed IS NULL", nowTs, session.getUserInfo().getId(), PIN);

      if (updated > 0)
        card.body().addInner(new Alert().color(StyleColor.success).addInner("PIN is now logged out and can be used to login again."));
      else
        card.body().addInner(new Alert().color(StyleColor.info).addInner("PIN is not logged in and can be used to login"));
    }

    card.body().addInner(createFormHomeButton(false));

    return page;
  }

  // Form to look up a player by PIN. It posts to dolookupAccountPIN, which comes back here with an
  // error for an unknown PIN.
  @GET
  @Path("/player/account/lookup/PIN")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element lookupAccountPIN(Trace parent, @StateParam UserSession session, @QueryParam("error") String error) throws Throwable
  {
    GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "LOOKUP PLAYER BY PIN");
    page.container().d_flex().justify_content(Justify.center);
    form_post form = new form_post().action("/record/player/account/lookup/PIN");
    page.container().addInner(form);

    CardDocument card = createNarrowCardDocument("LOOKUP PLAYER BY PIN");
    form.addInner(card);

    KeyValueForm keyValueForm = new KeyValueForm();
    card.body().addInner(keyValueForm);
    // autocomplete=new-password asks the browser not to offer saved values for this field.
    keyValueForm.add("PIN", new FormControlInputNumber().name("PIN").min(0).max(999999999).required()
        .autofocus().autocomplete(autocomplete.new_password));
    keyValueForm.addSpace();
    card.body().addInner(createFormSubmitButton("Lookup Player"));
    card.body().addInner(new p());
    card.body().addInner(createFormHomeButton(false));

    if (error != null)
      keyValueForm.add(null, new Alert().addInner(escapeHtml(error)).color(StyleColor.danger).dismissible());
    return page;
  }

  // Looks up the active PIN. An unknown one returns to the form with "<PIN> is not a valid PIN.",
  // which the form escapes; a known one opens the player page.
  @POST
  @Path("/player/account/lookup/PIN")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element dolookupAccountPIN(Trace parent, @StateParam UserSession session, @QueryParam("PIN") String PIN) throws Throwable
  {
    Row row = SqlUtils.executeQueryOne(parent, service.getConnector(), null, "SELECT * FROM PINs WHERE Retired is NULL AND PIN=?", PIN);
    if (row == null)
      return lookupAccountPIN(parent, session, PIN + " is not a valid PIN.");
    long playerAccountNumber = row.getBIGINT("PlayerAccountNumber");
    return playerActions(parent, session, playerAccountNumber, false, null);
  }

  // Tender-entry state: how many of each bill and coin have been entered, an optional flat amount
  // in all, and a stack of the entered amounts in entry order so the last one can be undone.
  static class TransactionState
  {
    public long cashableBalance;
    /**
     * Bill counters b100 to b1, counted per bill; getTotal multiplies their face values by 100.
     */
    public long b100;
    public long b50;
    public long b20;
    public long b10;
    public long b5;
    public long b2;
    public long b1;
    /**
     * Coin counters c25 to c1, counted per coin and summed at face value.
     */
    public long c25;
    public long c10;
    public long c5;
    public long c1;
    /**
     * A flat amount that replaces itemized entry. all() clears the counters before setting it, and
     * add2 resets it to 0.
     */
    public long all;
    public long tournamentID;
    public Long pointsPerTournamentEntry;
    public String tournamentName;
    /**
     * Entry history for undo: add2 appends amounts and undo pops them.
     */
    public long[] stack = new long[0];

    public TransactionState()
    {
    }

    /**
     * Total in the smallest unit: coins at face value, bills at face value times 100, plus the
     * flat amount. For example, two 25 coins and one 5 bill give 2*25 + 5*100 = 550, and one 20
     * bill with three 10 coins gives 2,000 + 30 = 2,030.
     */
    public long getTotal()
    {
      return c25 * 25 + c10 * 10 + c5 * 5 + c1 + (b1 + b2 * 2 + b5 * 5 + b10 * 10 + b20 * 20 + b50 * 50 + b100 * 100) * 100 + all;
    }

    /**
     * Switches to a flat amount; all counters and the undo history are cleared first.
     */
    public void all(long amount)
    {
      clear();
      this.all = amount;
    }

    /**
     * Adds one bill or coin by its value in the smallest unit (100 for a 1 bill up to 10000 for a
     * 100 bill; 25, 10, 5 or 1 for coins), then pushes it onto the history. Any other value
     * returns without counting or pushing, though the flat amount has already been reset to 0.
     */
    public void add2(long amount)
    {
      this.all = 0;
      if (amount == 100)
        b1++;
      else
        if (amount == 200)
          b2++;
        else
          if (amount == 500)
            b5++;
          else
            if (amount == 1000)
              b10++;
            else
              if (amount == 2000)
                b20++;
              else
                if (amount == 5000)
                  b50++;
                else
                  if (amount == 10000)
                    b100++;

                  else
                    if (amount == 25)
                      c25++;
                    else
                      if (amount == 10)
                        c10++;
                      else
                        if (amount == 5)
                          c5++;
                        else
                          if (amount == 1)
                            c1++;
                          else
                            return;

      // The history array is copied into one a slot longer on each add, so it always holds exactly
      // the amounts entered.
      int length = stack.length;
      long[] old = stack;
      stack = new long[length + 1];
      System.arraycopy(old, 0, stack, 0, length);
      stack[length] = amount;
    }

    /**
     * Resets the counters, the flat amount and the history. cashableBalance and the tournament
     * fields are left as they are.
     */
    public void clear()
    {
      all = 0;
      b1 = 0;
      b2 = 0;
      b5 = 0;
      b10 = 0;
      b20 = 0;
      b50 = 0;
      b100 = 0;
      c25 = 0;
      c10 = 0;
      c5 = 0;
      c1 = 0;
      stack = new long[0];
    }

    /**
     * Removes the most recent entry and decrements its counter; with an empty history nothing
     * changes. For example, after adding 500 and then 25, one undo leaves one 5 bill and no 25
     * coin. A flat amount set through all() is not on the stack and is not undone.
     */
    public void undo()
    {
      int length = stack.length;
      if (length > 0)
      {
        long amount = stack[length - 1];
        // A one-entry history is replaced by an empty array rather than copied.
        if (length == 1)
          stack = new long[0];
        else
        {
          long[] old = stack;
          stack = new long[length - 1];
          System.arraycopy(old, 0, stack, 0, length - 1);
        }

        if (amount == 100)
          b1--;
        else
          if (amount == 200)
            b2--;
          else
            if (amount == 500)
              b5--;
            else
              if (amount == 1000)
                b10--;
              else
                if (amount == 2000)
                  b20--;
                else
                  if (amount == 5000)
                    b50--;
                  else
                    if (amount == 10000)
                      b100--;

                    else
                      if (amount == 25)
                        c25--;
                      else
                        if (amount == 10)
                          c10--;
                        else
                          if (amount == 5)
                            c5--;
                          else
                            if (amount == 1)
                              c1--;
      }
    }
  }

  // Large-size button in a large-device column; the building block of the entry pads.
  Button createEntryPadButton()
  {
    return new Button().col(DeviceClass.lg).size(org.ralledor.html.bootstrap4.classes.Size.lg);
  }

  // Appends one summary line such as 3 x 500 = 1,500 (both values formatted as cash), followed by
  // a line break. A zero count adds nothing.
  void displayState(Content content, long count, long denomination)
  {
    if (count > 0)
    {
      long amount = count * denomination;
      content.addInner(count + " x " + FormattingUtils.formatCash(denomination) + " = " + FormattingUtils.formatCash(amount));
      content.addInner(new br());
    }
  }

  // Enables or disables a tender button depending on whether either the amount left in the drawer
  // or the amount left of the balance is below the currency value. For example, with 1,000 left in
  // the drawer, 400 left of the balance and a 500 note, the button is disabled. Both the CSS class
  // and the disabled property are updated, so appearance and behaviour match.
  private void updateButton(DocumentResult result, String id, long cashDrawerLeftOver, long balanceLeftOver, long currency)
  {
    boolean disabled = cashDrawerLeftOver < currency || balanceLeftOver < currency;

    if (disabled)
    {
      result.addClass(id, "disabled");
      result.setProp(id, "disabled", true);
    }
    else
    {
      result.removeClass(id, "disabled");
      result.setProp(id, "disabled", false);
    }
  }

  // Disables a purchase button only when its price exceeds what is available; an exact match, 500
  // of 500, stays enabled.
  private void updatePurchaseButton(DocumentResult result, String id, long available, long currency)
  {
    boolean disabled = currency > available;

    if (disabled)
    {
      result.addClass(id, "disabled");
      result.setProp(id, "disabled", true);
    }
    else
    {
      result.removeClass(id, "disabled");
      result.setProp(id, "disabled", false);
    }
  }

  // Single-limit form that applies the drawer amount to both checks.
  void updateButton(DocumentResult result, String id, long cashDrawerLeftOver, long currency)
  {
    updateButton(result, id, cashDrawerLeftOver, cashDrawerLeftOver, currency);
  }

  // Error dialog with the fixed id pageModal, a red header and a Close button that hides it. The
  // text is inserted as given, not escaped, and the callers pass fixed messages.
  private ModalDocument buildPageErrorModal(String errorText) throws Throwable
  {
    ModalDocument modal = new ModalDocument();
    modal.id("pageModal");
    modal.header().bg(StyleColor.danger).addInner(new h4().addInner("Error"));
    modal.body().addInner(errorText);
    modal.footer().returnAddInner(new Button()).addInner("Close").w(100).color(StyleColor.dark).onclick(modal.js_option(ModalOption.hide));
    return modal;
  }

  // Yellow-headed dialog with the id pageModal and no buttons; callers fill the body and footer.
  // Handlers put it into the element pageModalHtml and then show it by its id.
  private ModalDocument buildPageModal(String title) throws Throwable
  {
    ModalDocument modal = new ModalDocument();
    modal.id("pageModal");
    modal.header().bg(StyleColor.warning).addInner(new h4().addInner(title));
    return modal;
  }

  // Dialog with the id pageModal and only a Close button in the footer.
  private ModalDocument buildClosePageModal(String title) throws Throwable
  {
    ModalDocument modal = new ModalDocument();
    modal.id("pageModal");
    modal.footer().returnAddInner(new Button()).addInner("Close").w(100).color(StyleColor.dark).onclick(modal.js_option(ModalOption.hide));
    return modal;
  }

  // Dialog with a single text input that posts to action. The input and the SAVE button are tied
  // to the form through its id, so they submit it wherever they sit in the markup.
  ModalDocument buildInputModal(String title, String name, String value, String placeHolder, String action)
  {
    ModalDocument dialog = new ModalDocument(DeviceClass.lg);
    dialog.header().bg(StyleColor.info).text(StyleColor.light).addInner(new h5().addInner(title));

    form_post form = dialog.body().returnAddInner(new form_post()).action(action);
    InputGroup group = new InputGroup();
    form.returnAddInner(group);

    group.addInner(new input_text().<input_text>form(form.id()).name(name).value(value).addClass("form-control").placeholder(placeHolder));
    group.append(new Item().addInner(new SubmitButton("SAVE").mr(2).color(StyleColor.success).form(form.id()).addInner(new ModalCloseButton("CANCEL"))));
    return dialog;
  }

  ModalDocument buildInputDayOffsetModal(String title, String name, long value, String placeHolder, String action)
  {
    ModalDocument dialog = new ModalDocument(DeviceClass.lg);
    dialog.header().bg(StyleColor.info).text(StyleColor.light).addInner(new h5().addInner(title));

    form_post form = dialog.body().returnAddInner(new form_post()).action(action);
    InputGroup group = new InputGroup();
    form.returnAddInner(group);

    // The number input steps by 30.
    group.addInner(new input_number().step(30).<input_number>form(form.id()).name(name).value(value).addClass("form-control").placeholder(placeHolder));
    group.append(new Item().addInner(new SubmitButton("SAVE").mr(2).color(StyleColor.success).form(form.id()).addInner(new ModalCloseButton("CANCEL"))));
    return dialog;
  }

  private ModalDocument buildInputNumberModal(String title, String name, long value, String placeHolder, String action)
  {
    ModalDocument dialog = new ModalDocument(DeviceClass.lg);
    dialog.header().bg(StyleColor.info).text(StyleColor.light).addInner(new h5().addInner(title));

    form_post form = dialog.body().returnAddInner(new form_post()).action(action);
    InputGroup group = new InputGroup();
    form.returnAddInner(group);

    // The number input steps by 1.
    group.addInner(new input_number().step(1).<input_number>form(form.id()).name(name).value(value).addClass("form-control").placeholder(placeHolder));
    group.append(new Item().addInner(new SubmitButton("SAVE").mr(2).color(StyleColor.success).form(form.id()).addInner(new ModalCloseButton("CANCEL"))));
    return dialog;
  }

  // Clerk home: a card with three tiles leading to the PIN logout form, the name search and the
  // PIN search. doLogin also returns this page right after signing in.
  @GET
  @Path("/user/main")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element userMain(Trace parent, @StateParam UserSession session) throws Throwable
  {
    GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "Home");

    Item item = page.body().returnAddInner(new Item()).mx(2);
    CardDocument card = new CardDocument();
    item.addInner(card);
    card.rounded(0).ml_auto().mr_auto();
    card.header().addInner(new h4().id("title").addInner("Home").addClass(new ClassBuilder().text(TextAlign.center).m(0).p(0).toString()));

    org.ralledor.html.bootstrap4.Row row = card.body().returnAddInner(new org.ralledor.html.bootstrap4.Row());

    row.returnAddInner(this.createMainButton("Logout PIN", StyleColor.dark, "/record/player/account/logout/PIN"));
    row.returnAddInner(createMainButton("Lookup Player", StyleColor.primary, "/record/player/account/lookup"));
    row.returnAddInner(createMainButton("Lookup Player By PIN", StyleColor.primary, "/record/player/PIN/lookup"));

    return page;
  }

  // Date cell whose data-sort attribute holds the raw epoch milliseconds. Table sorting is
  // therefore chronological, while the cell shows short local time in the service time zone.
  td tableDateTimeItem(long dateTime)
  {
    return new td().attr("data-sort", dateTime).addInner(new Item().text(TextAlign.left).addInner(FormattingUtils.formatAsShortLocalDateTime(dateTime, service.getTimeZone())));
  }

  // String variant: the same text is used for display and for sorting, so sorting follows the
  // text.
  td tableDateTimeItem(String dateTime)
  {
    return new td().attr("data-sort", dateTime).addInner(new Item().text(TextAlign.left).addInner(dateTime));
  }

  // Error page that keeps the session for the header and offers a Home button. A call with one
  // title string and one message string picks this overload over the varargs errorPage, because
  // Java chooses fixed-arity methods before variable-arity ones.
  public Element errorPage(Trace parent, UserSession session, String title, String message) throws Throwable
  {
    GameRecordUserPage page = new GameRecordUserPage(parent, service, session, title);

    page.container().d_flex().justify_content(Justify.center);
    CardDocument card = createCardDocument("Error");
    page.container().addInner(card);
    card.body().addInner(new Alert().color(StyleColor.danger).addInner(message));

    card.body().addInner(new p());
    card.body().addInner(createFormHomeButton(false));
    return page;
  }

    // Record Skill Game page. A GET form at the top looks up a PIN. When the PIN belongs to an
    // active account, a POST form lists the player's unrecorded plays in active skill tournaments,
    // one option per tournament, with a required score field for the selected one. With no such
    // plays, the page shows a warning and marks all of the player's skill plays as recorded by
    // this clerk; an unknown PIN shows a PIN Not Found alert.
    @GET
    @Path("/player/account/withdraw2")
    @Filters(SessionFilter.class)
    @AllowGroups
    public GameRecordUserPage withdraw2PlayerAccount(Trace parent, @StateParam UserSession session, @QueryParam("PIN") String PIN, @QueryParam("GameTypeID") Long gameID, @QueryParam("Score") Integer score, @QueryParam("PINNotFoundError") String PINNotFoundError, @QueryParam("Error") String error, @QueryParam("posMode") boolean posMode) throws Throwable
    {
        Long playerAccountNumber = null;
        // Only an active PIN resolves to an account.
        if (PIN != null)
        {
            Row row = SqlUtils.executeQueryOne(parent, service.getConnector(), null, "SELECT * FROM PINs WHERE Retired is NULL AND PIN=?", PIN);
            if (row != null)
            {
                playerAccountNumber = row.getBIGINT("PlayerAccountNumber");
            }
        }
        PlayerInfo info = null;
        // No account means an empty PlayerInfo, so the page renders with just the search box.
        if (playerAccountNumber != null)
            info = getPlayerInfo(parent, playerAccountNumber);
        else
            info = new PlayerInfo();

        GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "Player Account");

        Item container = page.body().returnAddInner(new Item());
        container.d_flex().justify_content(Justify.center);

        CardDocument leftCard = createCardDocument("RECORD SKILL GAME", 32);
        container.addInner(leftCard);

        // The search form uses GET, so the PIN lands in the query string and this same handler
        // re-renders the page for it.
        form_get PINform = new form_get();
        PINform.action("/record/player/account/withdraw2");
        leftCard.body().addInner(PINform);

        InputGroup group = PINform.returnAddInner(new InputGroup()).w(100).p(1);

        group.prepend("PIN");

        InputText inputText = group.returnAddInner(new InputText().form_control().name("PIN"));
        // A searched PIN is kept in the box; autofocus goes to the box only while it is empty.
        if (PIN != null)
            inputText.value(PIN);
        else
            inputText.autofocus();

        SubmitButton button = new SubmitButton("&#x1F50D;").color(StyleColor.info).text(StyleColor.light);
        inputText.onkeydown("(function(){if (window.event.keyCode==13){" + HtmlUtils.js_elementStatement(button.id(), "click") + ";}}())");
        group.append(button);

        form_post form = new form_post().action("/record/player/account/withdraw2");

        // posMode travels with the record form, so the result page keeps linking to the same side.
        form.addInner(new input_hidden().name("posMode").value(posMode));

        if (playerAccountNumber != null)
        {
            form.addInner(new input_hidden().name("PlayerAccountNumber").value(playerAccountNumber));
            leftCard.body().addInner(form);

            KeyValueForm leftForm = new KeyValueForm();
            form.addInner(leftForm);

            showSkillPlayerInfo(page.head(), leftForm, info, false);

            // The error text is converted to HTML text before display.
            if (error != null)
            {
                Alert alert = leftForm.returnAddInner(new Alert());
                alert.addInner(HtmlUtils.toHtmlText(error));
                alert.color(StyleColor.warning);
            }

            Timestamp nowTs = SqlUtils.now();

            try (Accessor accessor = service.getConnector().openAccessor(parent))
            {
                // Up to 100 of the player's unrecorded skill plays whose tournament is active,
                // oldest first. Each row is a play joined with its tournament, so ID is the play's
                // ID and GameID is the tournament's ID.
                RowSet rowSet = SqlUtils.executeQuery(parent, accessor, null, "SELECT TOP(100) * FROM ActivityPlays JOIN CouponTournaments ON CouponTournaments.TournamentID=ActivityPlays.GameID AND CouponTournaments.StatusValue=? WHERE PlayerAccountNumber=? AND ProductTypeValue=? AND Recorded IS NULL ORDER BY Created", EntityStatus.ACTIVE.getValue(), playerAccountNumber, ProductType.Skills.getValue());

                if (rowSet.size() > 0)
                {
                    Select gameSelect = new Select().name("GameTypeID").form_control();

                    FormQueryBuilder query = new FormQueryBuilder();

                    query.selected("GameTypeID", gameSelect);

                    leftForm.add("Game Type", gameSelect);

                    HashSet<Long> tournaments = new HashSet<Long>();

                    for (int i = 0; i < rowSet.size(); i++)
                    {
                        Row row = rowSet.getRow(i);

                        long skillGameID = row.getBIGINT("ID");

                        long tournamentID = row.getBIGINT("GameID");

                        // Keeps one option per tournament, using its oldest play. Plays 11 and 12
                        // in tournament 5 and play 13 in tournament 6 give options with values 11
                        // and 13. The option value is a play ID, and the POST handler records
                        // against that play.
                        if (!tournaments.contains(tournamentID))
                        {
                            tournaments.add(tournamentID);

                            option option = new option();

                            option.value(skillGameID);

                            option.addInner(row.getVARCHAR("Name"));

                            // With no GameTypeID in the request, the first option is selected.
                            if (gameID == null)
                                gameID = skillGameID;

                            // Only the selected option gets a score field. The placeholder states
                            // the tournament's minimum score, but the field itself has no lower
                            // bound.
                            if (gameID == skillGameID)
                            {
                                option.selected(true);

                                int minimum = row.getINTEGER("MinimumScore");

                                InputNumber scoreInput = new InputNumber().required().name("Score").form_control().placeholder("Minimum score to win is " + minimum);
                                scoreInput.value(score);

                                leftForm.add("Game Score", new Item().addInner(scoreInput).id("Score"));
                            }

                            gameSelect.addInner(option);
                        }
                    }

                    leftForm.addInner(new input_hidden().name("playerAccountNumber").value(playerAccountNumber));
                    form.addInner(new p());

                    SubmitButton submitButton = form.returnAddInner(new SubmitButton("RECORD"));
                    submitButton.color(StyleColor.primary);
                    submitButton.w(100);
                }
                else
                {
                    // No open tournament plays; the alert explains the empty form.
                    form.addInner(new Alert().addInner("No active tournaments").color(StyleColor.warning));

                    // This update has no Recorded or tournament filter, so every skill play of the
                    // player, recorded or not, gets this time and this clerk as its record stamp.
                    accessor.executeUpdate(parent, null, "UPDATE ActivityPlays SET Recorded=?,RecordCashierID=? WHERE ProductTypeValue=? AND PlayerAccountNumber=?", nowTs, session.getUserInfo().getId(), ProductType.Skills.getValue(), playerAccountNumber);
                }
            }
        }
        else if (PIN != null)
        {
            leftCard.body().addInner(new Alert().addInner("PIN Not Found").dismissible().color(StyleColor.warning));
        }

        // The back button is added only when an account was found.
        if (playerAccountNumber != null)
        {
            form.addInner(new p());

            form.returnAddInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));
        }

        page.head().addInner(BootStrapUtils.readyToolTipScript());

        return page;
    }

    // Returns a required Score input whose minimum is the game's MinimumScore, to replace the
    // element with id Score. The game is read from SkillGames by SkillGameID.
    @POST
    @Path("/player/account/withdraw2/checkGame")
    @Filters(SessionFilter.class)
    @AllowGroups
    public DocumentResult withdraw2PlayerAccountCheck(Trace parent, @StateParam UserSession session, @QueryParam("GameTypeID") long gameTypeID) throws Throwable
    {
        DocumentResult result = new DocumentResult();

        Row row = SqlUtils.executeQueryOne(parent, service.getConnector(), null, "SELECT * FROM SkillGames WHERE SkillGameID=?", gameTypeID);

        int minimum = row.getINTEGER("MinimumScore");

        InputNumber scoreInput = new InputNumber().min(minimum).required().name("Score").form_control();

        result.setHtml("Score", scoreInput);

        return result;
    }

    // Records a skill game score. It first rebuilds the record page for the same PIN and game, so
    // the result dialog opens on top of it. Then, in one transaction, it reads the play and its
    // tournament, takes the next sequence number, advances the tournament counter and stores the
    // score. A success dialog and a printed receipt go into the page's onload script, and the
    // transaction is committed last.
    @POST
    @Path("/player/account/withdraw2")
    @Filters(SessionFilter.class)
    @AllowGroups
    public Element doWithdraw2PlayerAccount(Trace parent, @StateParam UserSession session, @QueryParam("PlayerAccountNumber") long playerAccountNumber, @QueryParam("GameTypeID") long gameID, @QueryParam("Score") int score, @QueryParam("posMode") boolean posMode) throws Throwable
    {
        PlayerInfo info = getPlayerInfo(parent, playerAccountNumber);

        // The page is rendered before the score is stored, so its game list still shows the play
        // being recorded.
        GameRecordUserPage page = withdraw2PlayerAccount(parent, session, info.PIN, gameID, score, null, null, posMode);

        new UserPageController.TransactionResult();

        Timestamp nowTs = SqlUtils.now();

        try (Accessor accessor = service.getConnector().openAccessor(parent); Transaction cashDrawerTransaction = accessor.beginTransaction("PurchasePoints"))
        {
            // gameID here is the play ID chosen in the form, not a tournament ID; the join finds
            // its tournament.
            Row gameRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT TournamentID,CouponTournaments.SequenceNumber,MinimumScore,CouponTournaments.Name,CouponTournaments.[End] FROM ActivityPlays JOIN CouponTournaments ON CouponTournaments.TournamentID=ActivityPlays.GameID WHERE ID=?", gameID);

            long tournamentID = gameRow.getBIGINT("TournamentID");

            // Sequence numbers start at 1001: a stored counter of 0 gives 1001 and a counter of 5
            // gives 1006. The counter is read before it is advanced, so this play takes the old
            // value plus 1001.
            int sequenceNumber = gameRow.getINTEGER("SequenceNumber") + 1001;

            String tournamentName = gameRow.getVARCHAR("Name");

            Timestamp endTs = gameRow.getTIMESTAMP("End");

            String tournamentEnd = FormattingUtils.formatAsShortLocalDateTime(endTs, service.getTimeZone());

            // Advances the tournament's counter in the same transaction, so the next play recorded
            // gets the next number.
            accessor.executeQuery(parent, null, "UPDATE CouponTournaments SET SequenceNumber=SequenceNumber+1 WHERE TournamentID=?", tournamentID);

            int minimum = gameRow.getINTEGER("MinimumScore");

            // The flag is true below the minimum and NULL otherwise, never false. With a minimum
            // of 500, a score of 420 stores TRUE and a score of 500 stores NULL. Low scores are
            // still recorded.
            Boolean scoreBelowMinimum = score < minimum ? Boolean.valueOf(true) : null;

            // The score is recorded on the play the clerk picked.
            long id = gameID;

            SqlUtils.updateSingleKeyRow(parent, null, accessor, "ActivityPlays", new NameObject("ID", id)
                    , new NameObject("SequenceNumber", sequenceNumber)
                    , new NameObject("Recorded", nowTs)
                    , new NameObject("RecordCashierID", session.getUserInfo().getId())
                    , new NameObject("Score", score)
                    , new NameObject("ScoreBelowMinimum", scoreBelowMinimum)
                    );

            NameValueContainer table = new NameValueContainer(DeviceClass.md, 6);
            table.add("Tournament", tournamentName);
            table.add("End Time", tournamentEnd);
            table.add("Sequence Number", sequenceNumber);
            table.add("Score", FormattingUtils.formatThousands(score));

            ModalDocument modal = page.body().returnAddInner(new ModalDocument(DeviceClass.md));

            // A static backdrop keeps the dialog open until the clerk uses a footer button.
            modal.backdrop_static();

            modal.header().bg(StyleColor.success).addInner(new h4().addInner("Skill Game Recorded"));

            modal.body().addInner(table);

            modal.backdrop_static();

            modal.footer().addInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));

            modal.footer().addInner(new p());

            modal.footer().addInner(createFormHomeButton(posMode));

            page.body().addInner(modal);

            // The onload script first shows the dialog, then calls the printer.
            StringBuilder onload = new StringBuilder();
            onload.append(modal.js_option(ModalOption.show) + ";");

            ReceiptPrinter printer = new ReceiptPrinter(session);
            printer.printHeader(parent);
            // The receipt carries only a partial PIN.
            String partialPIN = Service.buildPartialPIN(info.PIN);
            printer.printPlayerInformation(info.firstName, info.lastName, partialPIN);
            printer.printPlayerAction("Skill Game Record");
            printer.printLeftRight("Tournament", tournamentName);
            printer.printLeftRight("End Time", tournamentEnd);
            printer.printLeftRight("Sequence Number", sequenceNumber);
            printer.printLeftRight("Score", FormattingUtils.formatThousands(score));
            // The footer's transaction label is the play ID prefixed with TXID:.
            printer.printCashierTransactionFooter("TXID:" + id, FormattingUtils.formatAsShortLocalDateTime(System.currentTimeMillis(), service.getTimeZone()));

            // After callDelay, the print call goes to window.external.PrintDocument, a function
            // provided by the hosting client.
            onload.append(HtmlUtils.js_callWithDelay(callDelay, "window.external.PrintDocument", printer.getClientPrintCommands()) + ";");

            page.body().onload(onload.toString());

            // The commit comes after the receipt is built; an exception anywhere above leaves the
            // transaction uncommitted.
            cashDrawerTransaction.commit();
        }

        return page;
    }

    // Returns a script statement that disables the given button.
    String disableButton(Button button)
    {
        // The confirm buttons put this statement before their post call, so a second click cannot
        // post the purchase again.
        return "$('#" + button.id() + "').attr('disabled',true)";
    }

    // Bingo entry pad. Active bingo games become purchase items priced at their Points value, and
    // the resulting PurchaseItemState, holding the player's bingo balance, is stored on the
    // session. Game buttons, UNDO and CLEAR post to the add, undo and clear handlers; the Deduct
    // button opens the confirm dialog through confirmBingoGamePurchase; and the dialog's button
    // calls purchaseBingoGame. The ids item plus game ID, undo, clear, submit, info, state,
    // confirm, modal, success and successText are the targets those handlers update.
    @GET
    @Path("/player/purchaseBingo")
    @Filters(SessionFilter.class)
    @AllowGroups
    public Element purchaseBingo(Trace parent, @StateParam UserSession session, @QueryParam("PlayerAccountNumber") long playerAccountNumber, @QueryParam("Error") String error, @QueryParam("posMode") boolean posMode) throws Throwable
    {
        PlayerInfo info = getPlayerInfo(parent, playerAccountNumber);

        GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "PURCHASE BINGO GC");

        Item container = page.body().returnAddInner(new Item());
        container.d_flex().justify_content(Justify.center);

        CardDocument leftCard = createCardDocument("ENTER BINGO GAME", 36);
        container.addInner(leftCard);

        CardDocument middleCard = createCardDocument("STATUS", 20);
        container.addInner(middleCard);

        middleCard.body().returnAddInner(new Item()).h(100).w(100).p(0).text(TextAlign.right).id("info");

        // No submit button is placed in this form; the pad buttons post through scripts.
        form_post form = new form_post().action("/player/bingo/purchase");
        form.addInner(new input_hidden().name("PlayerAccountNumber").value(playerAccountNumber));

        leftCard.body().addInner(form);

        KeyValueForm leftForm = new KeyValueForm();
        form.addInner(leftForm);

        showBingoPlayerInfo(page.head(), leftForm, info, false);

        if (error != null)
        {
            Alert alert = leftForm.returnAddInner(new Alert());
            alert.addInner(HtmlUtils.toHtmlText(error));
            alert.color(StyleColor.warning);
        }

        FormQueryBuilder query = new FormQueryBuilder();

        List<PurchaseItem> items = new ArrayList<PurchaseItem>();

        try (Accessor accessor = service.getConnector().openAccessor(parent))
        {
            RowSet rowSet = accessor.executeQuery(parent, null, "SELECT * FROM BingoGames WHERE StatusValue=?", EntityStatus.ACTIVE.getValue());
            for (int i = 0; i < rowSet.size(); i++)
            {
                Row row = rowSet.getRow(i);
                // Each active game is one item: its ID, its name, and its Points value as the
                // price.
                PurchaseItem item = new PurchaseItem(row.getBIGINT("BingoGameID"), row.getVARCHAR("Name"), row.getBIGINT("Points"));
                items.add(item);
            }
        }

        PurchaseItemState state = new PurchaseItemState(items, info.bingoBalance, ProductType.Bingo);

        // The session holds one live selection. Opening this page, or the tournament entry page,
        // replaces whatever was selected before.
        session.setPurchaseItemState(state);

        // The state is also serialized to JSON in a hidden input that each pad call sends along;
        // formatBingoGamePurchase refreshes it after every change.
        query.value(page.body().returnAddInner(new input_hidden().value(HtmlUtils.toHtmlText(ObjectMapper.writeObjectToString(state))).id("state").name("state")));

        CallBuilder callBuilder = new CallBuilder();

        Item leftItem = leftCard.body().returnAddInner(new Item());

        org.ralledor.html.bootstrap4.Row row = leftItem.returnAddInner(new org.ralledor.html.bootstrap4.Row()).mt(4);
        // UNDO and CLEAR start disabled; formatBingoGamePurchase enables them once something is
        // selected.
        row.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(createEntryPadButton()).color(StyleColor.warning).addInner("UNDO").id("undo").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/undo"), query));
        row.returnAddInner(new Col(DeviceClass.md, 3));
        row.returnAddInner(new Col(DeviceClass.md, 3));
        row.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(createEntryPadButton()).color(StyleColor.warning).addInner("CLEAR").id("clear").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/clear"), query));

        // Stays true when no game is affordable, including when there are no active games at all.
        boolean insufficientFunds = true;

        for (int i = 0; i < state.items.size(); i++)
        {
            PurchaseItem item = state.items.get(i);
            row = leftItem.returnAddInner(new org.ralledor.html.bootstrap4.Row()).mt(4);
            // Button ids are item plus the game ID; formatBingoGamePurchase uses them to enable
            // and disable the buttons.
            Button button = createEntryPadButton().color(StyleColor.primary).addInner(item.name).id("item" + item.id).onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/add").addQuery("id", item.id), query));

            // A game priced above the balance starts disabled. For example, a balance of 400
            // disables a 500 game and leaves a 300 game enabled.
            if (state.balance < item.value)
                button.disabled();
            else
                insufficientFunds = false;

            row.returnAddInner(new Col(DeviceClass.md, 12)).addInner(button);
        }

        if (insufficientFunds)
        {
            Alert alert = leftForm.returnAddInner(new Alert());
            alert.addInner("Insufficient Bingo GC Balance");
            alert.color(StyleColor.warning);

        }

        leftItem.addInner(new p());

        // The deduct button starts disabled; once the selection is non-empty it opens the
        // confirmation dialog.
        leftItem.returnAddInner(createFormButton("Deduct from Bingo GC")).id("submit").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/confirm").addQuery("playerAccountNumber", playerAccountNumber), query));

        leftItem.addInner(new p());

        leftItem.returnAddInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));

        ModalDocument modal = page.body().returnAddInner(new ModalDocument(DeviceClass.lg));

        modal.id("modal");

        modal.header().bg(StyleColor.warning).addInner(new h4().addInner("Confirm Purchase"));

        modal.header().addInner(new ModalClose("x"));

        modal.body().id("confirm");

        Button button = new Button().addInner("Deduct from Bingo GC").w(100).color(StyleColor.primary);

        String disable = disableButton(button);

        // The dialog's button disables itself before posting, so a second click cannot send the
        // purchase twice.
        button.onclick(disable + ";" + callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo").addQuery("playerAccountNumber", playerAccountNumber), query));

        modal.footer().returnAddInner(button);

        ModalDocument modal1 = page.body().returnAddInner(new ModalDocument(DeviceClass.lg));

        // The result dialog ignores backdrop clicks and the Escape key, so the clerk can leave it
        // only through the footer buttons.
        modal1.backdrop_static();

        modal1.keyboard(false);

        modal1.id("success");

        modal1.header().bg(StyleColor.success).addInner(new h4().addInner("Purchase Result"));

        modal1.body().id("successText");

        modal1.footer().addInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));

        modal1.footer().addInner(new p());

        modal1.footer().addInner(createFormHomeButton(posMode));

        page.head().addInner(BootStrapUtils.readyToolTipScript());

        return page;
    }

  // Renders the pad after a change. It writes the total and the serialized state, re-enables every
  // item button and then disables those that may not be added, and lists each selected item with
  // its amount. UNDO, CLEAR and the deduct button are enabled only while at least one unit is
  // selected. The remaining balance is the starting balance minus the total.
  private DocumentResult formatBingoGamePurchase(Trace parent, PurchaseItemState state) throws Throwable
  {
    DocumentResult result = new DocumentResult();
    String sales = FormattingUtils.formatCash(state.getTotal());
    result.setHtml("display", sales);
    String text = ObjectMapper.writeObjectToString(state);
  
    // Writing the state back keeps the hidden input in step with the session copy.
    result.setVal("state", text);
    
    Content content = new Content();
    long remaining = state.balance - state.getTotal();
    // Every item is enabled first, so a button disabled earlier comes back once its rule no longer
    // holds.
    for (PurchaseItem item : state.items)
    {
      String id = "item" + item.id;
      result.removeClass(id, "disabled");
      result.setProp(id, "disabled", false);
    }
        
    // itemCount is the number of units selected across all items, not the number of distinct
    // items.
    int itemCount = state.items.stream().mapToInt(n -> n.count).sum();
    if (itemCount > 0)
    {      
      for (PurchaseItem item : state.items)
      {
        if (item.count > 0)
        {
          // The product is computed in long, so a large count times a price does not overflow int.
          long amount = ((long)item.count) * item.value;
          content.addInner(item.count + " x " + item.name + " = " + FormattingUtils.formatCash(amount));
          content.addInner(new br());
        }
        boolean disable = false;
        // Disable rules, in order: an item that costs more than the remaining balance; an item
        // with no prior entries once the selection has reached maxEntries; or an item whose prior
        // entries plus the selection reach maxEntries. For example, with a balance of 1,000, a
        // total of 700 and a price of 500, the remaining 300 disables the item. With maxEntries
        // 10, 3 prior entries and 7 units selected, 3 + 7 reaches 10 and disables it.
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

      // Something is selected, so undo, clear and submit become usable.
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
      // Nothing is selected. The same disable rules run with itemCount 0, so only the price
      // against the balance and the prior entries against maxEntries apply.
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

      // With an empty selection, undo, clear and submit are all disabled.
      result.addClass("undo", "disabled");
      result.addClass("clear", "disabled");
      result.addClass("submit", "disabled");
      result.setProp("undo", "disabled", true);
      result.setProp("clear", "disabled", true);
      result.setProp("submit", "disabled", true);
    }
    
    
    // The status panel is replaced as a whole; with nothing selected it becomes empty.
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
    // Works only on the session copy of the state; this handler does not read the serialized state
    // the page posts.
    session.getPurchaseItemState().add(id);
    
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
    // Undo pops from the session state's own history, and the response re-renders the whole pad.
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
    
    // Clearing also resets the pad buttons through the shared formatter.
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
    // Fills the confirm dialog with the player's name, or the PIN when no name is on file, and the
    // current total, then opens the dialog with id modal.
    DocumentResult result = new DocumentResult();
    
    NameValueContainer table = new NameValueContainer(DeviceClass.md, 6);
    PlayerInfo info = getPlayerInfo(parent, playerAccountNumber);
    add(table, info.firstName, info.lastName, info.PIN);
    
    PurchaseItemState state = session.getPurchaseItemState();
    // The total comes from the session, so it matches what purchaseBingoGame will charge as long
    // as the selection does not change in between.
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
    UserPageController.TransactionResult result = new UserPageController.TransactionResult();
 
    Timestamp nowTs = SqlUtils.now();
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      // Everything below commits together: the balance deduction, the transaction record, the
      // prize contribution and the play rows.
      try (Transaction cashDrawerTransaction = accessor.beginTransaction("PurchasePoints"))
      {       
        int updated = 0;
        switch (productType)
        {
          case Bingo:
            // The balance check sits in the WHERE clause, so the deduction happens only if the
            // balance covers it: a balance of 300 and an amount of 500 update no row.
            updated = accessor.executeUpdate(parent, null, "UPDATE Balances SET BingoBalance=BingoBalance-? WHERE PlayerAccountNumber=? AND BingoBalance>=?",
                amount, playerAccountNumber, amount);          
            break;
          case Skills:
            updated = accessor.executeUpdate(parent, null, "UPDATE Balances SET SkillBalance=SkillBalance-? WHERE PlayerAccountNumber=? AND SkillBalance>=?",
                amount, playerAccountNumber, amount);
            break;
          // Other product types update nothing and so reach the exception below.
          default:
            break;
        }
        
        if (updated == 0)
        {
          // No updated row means the balance was short or the account has no balance row. Throwing
          // before the commit leaves everything unchanged, and the exception goes to the caller.
          throw new Exception();
        }        
                
        // Balances are read back after the deduction, so the transaction record and the receipt
        // show the new values.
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
        // The contribution is the prize's ratio of the amount, rounded. A ratio of 0.05 on 1,250
        // gives 62.5, which Math.round turns into 63.
        if (communityPrize != null)
        {
          service.contributeToCommunityPrize(parent, accessor, nowTs, Math.round(communityPrize.contributionRatio * amount));          
        }  
        
        PurchaseItemState itemState = session.getPurchaseItemState();        
        // The product type here comes from the session state, not from the productType argument.
        if (itemState.productType == ProductType.Skills)
        {
          for (PurchaseItem item : itemState.items)
          {
            if (item.count > 0)
            {
              // Skill purchases write one play row per unit, linked to the tournament through
              // GameID; three units of one tournament give three rows.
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
          // Bingo purchases write a single play row with no GameID. The check counts the offered
          // items, not the selected units.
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
    // Only the balance fields and the player transaction ID are set on the result.
    return result;   
  }
  
  
  
  // Charges the current selection. The player's open terminal sessions are closed first; then
  // bingoPurchase deducts the total and writes the records. A receipt is built, and the response
  // swaps the confirm dialog for the result dialog and returns the print call as a script.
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
      // The close uses its own accessor, before and apart from the purchase transaction. The count
      // decides whether the result warns that the player must log in again.
      closeSessionRows = accessor.executeUpdate(parent,  null,  "UPDATE Sessions SET Closed=? WHERE PlayerAccountNumber=? AND Closed IS NULL", nowTs, playerAccountNumber);
    }
    
    // A short balance makes bingoPurchase throw, so no receipt and no result are produced.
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
    
    // The gaming day offset is read from the key-value store and falls back to 0 when it is not
    // set.
    long startOfDayOffset = TypeUtils.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0L);
    printer.printGamingDay(startOfDayOffset, service.getTimeZone());
    printer.newLine();
    
    // One receipt line per selected item: the count and item name, with its amount.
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
    
    
    // Warns only when at least one open session was closed above.
    if (closeSessionRows > 0)
    {
      resultContainer.addInner(new Alert().addInner("Existing game terminal session closed. Player needs to login again to play.").color(StyleColor.warning));
    }
    
    printer.printCashierTransactionFooter(result.cashDrawerTransactionID, FormattingUtils.formatAsShortLocalDateTime(System.currentTimeMillis(), service.getTimeZone()));
    printer.printPlayerTransaction(result.playerTransactionID);
    

    documentResult.setHtml("successText", resultContainer);
    documentResult.setModalOption("success", ModalOption.show);
    documentResult.setModalOption("modal", ModalOption.hide);
    // The script carries the print commands for the hosting client's PrintDocument function.
    documentResult.setScript(HtmlUtils.returnFunction("window.external.PrintDocument", printer.getClientPrintCommands()));
    return documentResult;
  }  
  
  
  
  // Lists a player's transactions from the last 60 days, newest first, with the product type, the
  // cashier or kiosk, the amount, and a Void button for Entry transactions still inside the void
  // window. Voiding starts from confirmVoidTransaction, which puts its dialog into the element
  // pageModalHtml added at the end.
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
        // Ten rows per page, sorted on the client by the Created column, newest first.
        _options.pageLength = 10;
        _options.order(new DataTableColumnOrder(0, DataTableOrder.desc));
        DataTableBootstrap4 box = new DataTableBootstrap4(_options);
        card.body().addInner(box);           
        // Six titled columns plus two blank, unsortable ones for the action cells that each row
        // fills.
        box.setHeaderWithBlankColumnsNotOrderable(new Item().text(TextAlign.right).addInner("Created").mr(3),
            new Item().text(TextAlign.right).addInner("PTX").mr(3),
            new Item().text(TextAlign.right).addInner("Transaction").mr(3),
            new Item().text(TextAlign.right).addInner("Type").mr(3),
            new Item().text(TextAlign.right).addInner("Cashier/Kiosk").mr(3),
            new Item().text(TextAlign.right).addInner("Amnt").mr(3),
            "",
            "");  
        
        // One timestamp for the whole list, so every row is judged against the same moment.
        long now = System.currentTimeMillis();        
        for (Row row : rowSet.rows())
        {
          long id = row.getBIGINT("ID");  
          
          PlayerTransactionType type = PlayerTransactionType.fromValue(row.getSMALLINT("TransactionTypeValue"));
          // Rows whose type code is unknown are skipped.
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
          // A row that still has no product type after the fallback is shown as Bingo.
          if (productTypeValue == null)
            productType = ProductType.Bingo;
          else
            productType = ProductType.fromValue(productTypeValue);
            
          TableRow tr = new TableRow();          
          long created = row.getTIMESTAMP("Created").getTime();
          // The sort key is the epoch time, so client sorting is chronological.
          tr.add(new td().addInner(new Item().text(TextAlign.right).addInner(FormattingUtils.formatAsShortLocalDateTime(created, service.getTimeZone()))).attr("data-sort", created));
          long amount = row.getBIGINT("CashableCash");
          tr.add(new Item().text(TextAlign.right).addInner(id));
          tr.add(new Item().text(TextAlign.center).addInner(type));
          // Only entry-related rows show the product column.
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
              // Entries older than the window get a badge instead: with a 180-minute window, an
              // entry made 200 minutes ago shows Void Window Expired. With a window of 0 or less,
              // every Entry keeps its Void button.
              if ((voidWindow > 0) && ((now - created) > voidWindow))
              {                                
                tr.add(new Badge().addInner("Void Window Expired").color(StyleColor.info));
              }
              else
              {
                Button voidButton = new Button().w(100).deviceClass(DeviceClass.sm).addInner("Void").color(StyleColor.warning);
                tr.add(voidButton.onclick(new CallBuilder().js_post(new PathAndQuery("/record/player/account/voidTransaction/confirm").addQuery("playerAccountNumber", playerAccountNumber).addQuery("id", id))));
              }
              // A blank cell keeps the row at the eight columns of the heading.
              tr.add("");
              break;
            case VoidEntry:
            case VoidedEntry:
            default:
              tr.add("");
              tr.add("");
              break;
          }
          box.addRow(tr);
        }
        
        card.body().addInner(new p());
        card.body().addInner(createFormBackToPlayerAccountButton(playerAccountNumber, false));
        // Placeholder that the void handlers fill with their dialog HTML.
        page.body().addInner(new Item().id("pageModalHtml"));
      }
    }
    return page;
  }

    // Shows the void confirmation in the shared pageModal dialog: the player's name or PIN, the
    // transaction ID and its amount. Its VOID button hides the dialog and posts the id and the
    // account number to doVoidTransaction.
    @POST
    @Path("/player/account/voidTransaction/confirm")
    @Filters(SessionFilter.class)
    @AllowGroups
    public DocumentResult confirmVoidTransaction(
            Trace parent,
            @StateParam
            UserSession session,
            @QueryParam("playerAccountNumber")
            long playerAccountNumber,
            @QueryParam("id")
            long id) throws Throwable
    {
        DocumentResult result = new DocumentResult();
        DocumentInputs form = new DocumentInputs();
        form.add("id", id);
        form.add("playerAccountNumber", playerAccountNumber);
        try (Accessor accessor = service.getConnector().openAccessor(parent))
        {
            PlayerInfo info = PlayerInfo.getPlayerInfo(parent, service, accessor, playerAccountNumber);
            Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM PlayerTransactions WHERE id=?", id);
            // The amount shown is the transaction's CashableCash, which is what a void refunds.
            long points = row.getBIGINT("CashableCash");
            long amount = points;
            ModalDocument modal = buildPageModal("VOID PURCHASE");

            NameValueContainer table = modal.body().returnAddInner(new NameValueContainer(DeviceClass.md, 6));

            add(table, info.firstName, info.lastName, info.PIN);

            table.add("PTX", id);
            table.add("Void Purchase Amount", FormattingUtils.formatCash(amount));

            Long managerID = null;

            Button button = new Button("VOID").color(StyleColor.success).w(100);
            modal.footer().addInner(button);

            // The posted inputs are the id and the playerAccountNumber added at the start.
            String script = form.js_post("/record/player/account/voidTransaction");
            button.onclick(modal.js_option(ModalOption.hide) + ";" + script);

            result.setHtml("pageModalHtml", modal);
            result.setModalOption("pageModal", ModalOption.show);
        }

        return result;
    }

    // Voids an Entry in one database transaction. It marks the entry VoidedEntry, stamps its play
    // rows as recorded with no score, refunds its CashableCash to the bingo or skill balance
    // according to the product type, and writes a VoidEntry transaction that points at the
    // original. After the commit it prints a receipt and sends the browser back to the transaction
    // list. A transaction that is not an Entry of this player produces an error dialog and changes
    // nothing.
    @POST
    @Path("/player/account/voidTransaction")
    @Filters(SessionFilter.class)
    @AllowGroups
    public DocumentResult doVoidTransaction(
            Trace parent,
            @StateParam
            UserSession session,
            @QueryParam("playerAccountNumber")
            long playerAccountNumber,
            @QueryParam("id")
            long id) throws Throwable
    {
        DocumentResult result = new DocumentResult();
        Timestamp nowTs = SqlUtils.now();
        int closeSessionRows = 0;
        try (Accessor accessor = service.getConnector().openAccessor(parent))
        {
            PlayerInfo info = PlayerInfo.getPlayerInfo(parent, service, accessor, playerAccountNumber);
            try (Transaction transaction = accessor.beginTransaction("VoidCouponTransaction"))
            {
                Row row = SqlUtils.executeQueryOne(
                        parent,
                        accessor,
                        null,
                        "SELECT * FROM PlayerTransactions WHERE id=? AND TransactionTypeValue=? AND PlayerAccountNumber=?",
                        id,
                        PlayerTransactionType.Entry.getValue(),
                        playerAccountNumber);

                // The type filter also stops a second void: after the first one, the row is
                // VoidedEntry and no longer matches.
                if (row == null)
                {
                    ModalDocument modal = buildPageErrorModal("Issue: 5464. Notify administrator.");
                    result.setHtml("pageModalHtml", modal);
                    result.setModalOption("pageModal", ModalOption.show);
                    // Returning here leaves the transaction uncommitted.
                    return result;
                }
                ProductType productType = ProductType.fromValue(row.getSMALLINT("ProductTypeValue"));

                int rv = accessor.executeUpdate(
                        parent,
                        null,
                        "UPDATE PlayerTransactions SET TransactionTypeValue=? WHERE id=?",
                        (short) PlayerTransactionType.VoidedEntry.getValue(),
                        id);

                // Exactly one row must change; anything else returns without a commit.
                if (rv != 1)
                {
                    ModalDocument modal = buildPageErrorModal("Issue: 3234. Notify administrator.");
                    result.setHtml("pageModalHtml", modal);
                    result.setModalOption("pageModal", ModalOption.show);
                    return result;
                }

                // Plays bought by this entry become recorded with a NULL score. The tournament
                // player list and the entry counts on the tournament pad keep only plays with
                // Recorded IS NULL OR Score IS NOT NULL, so they leave these out.
                accessor.executeUpdate(parent, null, "UPDATE ActivityPlays SET Recorded=?,Score=NULL WHERE PurchasePlayerTransactionID=?", nowTs, id);

                // Null amounts count as 0, both in the refund and in the new transaction.
                long cashableCash = TypeUtils.replaceNullWithZero(row.getNullableBIGINT("CashableCash"));
                long nonCashableCash = TypeUtils.replaceNullWithZero(row.getNullableBIGINT("NonCashableCash"));
                long points = TypeUtils.replaceNullWithZero(row.getNullableBIGINT("Points"));

                switch (productType)
                {
                case Bingo:
                {
                    // The refund goes to the balance the entry was paid from.
                    accessor.executeUpdate(parent, null, "UPDATE Balances SET BingoBalance=BingoBalance+? WHERE PlayerAccountNumber=?", cashableCash, playerAccountNumber);
                    break;
                }
                case Skills:
                {
                    accessor.executeUpdate(parent, null, "UPDATE Balances SET SkillBalance=SkillBalance+? WHERE PlayerAccountNumber=?", cashableCash, playerAccountNumber);
                    break;
                }
                default:
                    // An entry of any other product type throws, leaving the whole void
                    // uncommitted.
                    throw new Exception();
                }

                // Balances are read after the refund, so the new transaction and the receipt show
                // the updated values.
                Row balanceRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM Balances WHERE PlayerAccountNumber=?", playerAccountNumber);

                long cashableCashBalance = balanceRow.getBIGINT("CashableCashBalance");
                long nonCashableCashBalance = balanceRow.getBIGINT("NonCashableCashBalance");
                long pointBalance = balanceRow.getBIGINT("PointBalance");
                long bingoBalance = balanceRow.getBIGINT("BingoBalance");
                long skillBalance = balanceRow.getBIGINT("SkillBalance");

                // Record the void as a new transaction.
                long playerTransactionID = SqlUtils.insertAndGetLongKey(
                        parent,
                        null,
                        accessor,
                        "PlayerTransactions",
                        new NameObject("CashableCashBalance", cashableCashBalance),
                        new NameObject("NonCashableCashBalance", nonCashableCashBalance),
                        new NameObject("PointBalance", pointBalance),
                        new NameObject("TransactionTypeValue", PlayerTransactionType.VoidEntry.getValue()),
                        new NameObject("PlayerAccountNumber", playerAccountNumber),
                        new NameObject("CashableCash", cashableCash),
                        new NameObject("NonCashableCash", nonCashableCash),
                        new NameObject("Points", points),
                        new NameObject("ExternalTransactionID", id), // reference the original
                        new NameObject("CashierID", session.getUserInfo().getId()),
                        new NameObject("Created", nowTs));

                // If we get here, we've successfully added the credits.
                transaction.commit();
                // The receipt is built only after the commit.
                ReceiptPrinter printer = new ReceiptPrinter(session);
                printer.printHeader(parent);
                printer.printPlayerInformation(info.firstName, info.lastName, Service.buildPartialPIN(info.PIN));
                long startOfDayOffset = TypeUtils.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
                printer.printGamingDay(startOfDayOffset, service.getTimeZone());

                if (productType == null)
                    printer.printPlayerAction("Void Purchase");
                else
                {
                    printer.printPlayerAction("Void Purchase " + productType);
                }

                printer.printLeftRight("Void PTX", Long.toString(id));
                printer.printLeftRight("Void Purchase Amount", FormattingUtils.formatCash(cashableCash));
                printer.newLine();
                printer.printLeftRight("Point Balance", FormattingUtils.formatThousands(cashableCashBalance));
                printer.printLeftRight("Bingo GC Balance", FormattingUtils.formatCash(bingoBalance));
                printer.printLeftRight("Skill GC Balance", FormattingUtils.formatCash(skillBalance));
                printer.printCashierTransactionFooter(playerTransactionID, FormattingUtils.formatAsShortLocalDateTime(System.currentTimeMillis(), service.getTimeZone()));

                // The script runs the print after callDelay and then navigates to the player's
                // transaction list.
                result.setScript(
                        HtmlUtils.js_returnFunctionWithDelay(callDelay, "window.external.PrintDocument", printer.getClientPrintCommands()) + ";"
                                + HtmlUtils.js_location(new PathAndQuery("/record/player/transactions/view").addQuery("playerAccountNumber", playerAccountNumber)) + ";");
            }
        }

        return result;
    }

    // Turns the picker text into a DateTimeRange in the service time zone. With no text, it builds
    // a one-week default that starts at today's midnight shifted by the zone's current offset in
    // seconds. An offset of -07:00 is -25,200 seconds, which moves the start to 17:00 on the
    // previous day.
    DateTimeRange convertDateTimeShort(String range) throws Throwable
    {
        if (range == null)
        {
            // this math puts the date at midnight
            ZonedDateTime nowZDT = ZonedDateTime.now(service.getTimeZone().toZoneId());
            long offsetSeconds = service.getCurrentTimeZoneOffset().getTotalSeconds();

            ZonedDateTime baseZDT = ZonedDateTime.of(nowZDT.getYear(), nowZDT.getMonthValue(), nowZDT.getDayOfMonth(), 0, 0, 0, 0, service.getTimeZone().toZoneId());
            baseZDT = baseZDT.plusSeconds(offsetSeconds);

            // The default text is the start and the start plus 7 days, joined by " - " in the
            // DATETIME_UI format, the same format the DateTimeRange constructor below parses.
            range = baseZDT.plusDays(0).format(FormattingUtils.DATETIME_UI) + " - " + baseZDT.plusDays(7).format(FormattingUtils.DATETIME_UI);
        }
        return new DateTimeRange(range, service.getTimeZone(), FormattingUtils.DATETIME_UI);
    }

    // Builds the start-end picker for the tournament forms. Dates can be picked from 30 days
    // before to 180 days after now in the service time zone, with a time picker and manual apply.
    // The initial text is range, and the field is named range, which is the parameter the create
    // and edit posts read.
    Item tournamentDateTime(Trace parent, Head head, String range, FormElement<?> formElement) throws Throwable
    {

        DateTimeRangePickerOptions options = new DateTimeRangePickerOptions();
        options.locale = new DateTimeRangeLocale();
        // The picker's display format. The server parses the submitted text with
        // FormattingUtils.DATETIME_UI, so the two must describe the same layout.
        options.locale.format = "MM/DD/YYYY hh:mm A";
        options.alwaysShowCalendars = true;
        options.autoUpdateInput = true;
        options.showDropdowns = true;
        options.autoApply = false;
        options.singleDatePicker = false;
        options.opens = DateTimeRangePickerOptions.OpenPosition.left;
        options.drops = DateTimeRangePickerOptions.DropPosition.down;
        options.timePicker = true;

        LocalDateTime nowZDT = LocalDateTime.now(service.getTimeZone().toZoneId());

        options.maxDate = nowZDT.plusDays(180).format(FormattingUtils.DATETIME_UI);
        options.minDate = nowZDT.minusDays(30).format(FormattingUtils.DATETIME_UI);

        LocalDate ld = nowZDT.toLocalDate();
        long startOfDayOffset = TypeUtils.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
        // Start of the current gaming day: midnight plus the offset in minutes, moved back a day
        // when that time is still ahead. With an offset of 360 at 03:00, 06:00 today is still
        // ahead, so the gaming day started at 06:00 yesterday.
        LocalDateTime gdt = LocalDateTime.of(ld, LocalTime.of(0, 0)).plusMinutes(startOfDayOffset);

        if (gdt.isAfter(nowZDT))
            gdt = gdt.minusDays(1);

        int dayOfWeek = ld.getDayOfWeek().getValue(); // where Monday = 1
        int dayOfMonth = ld.getDayOfMonth();

        // Same time on the first of the month; on the 15th this goes back 14 days.
        LocalDateTime dayOfMonthStart = nowZDT.minusDays(dayOfMonth - 1);
        // Subtracting the ISO weekday lands on the previous Sunday: a Wednesday, value 3, goes
        // back 3 days.
        LocalDateTime dayOfWeekStart = nowZDT.minusDays(dayOfWeek);

        DateTimeRangePickerEvents events = new DateTimeRangePickerEvents();

        // built a submit mechanism
        HtmlUtils.js_submit(formElement);

        DateTimeRangePicker picker = new DateTimeRangePicker(head, "range", range, 42, options, events);
        picker.id("range");
        picker.addClass("daterangepicker-font");
        picker.px(1);

        Item item = new Item();
        item.addInner(picker);

        return item;
    }

    // Create-tournament form. Its action is "#", so it posts to its own URL and doAddBingoGames
    // receives it. The entry price is entered in dollars with cents, the range defaults to a week
    // from today, and the award tournament list offers active tournaments that have not ended.
    @GET
    @Path("/couponTournament/create")
    @Filters(SessionFilter.class)
    @AllowGroups
    public Element addBingoGames(
            Trace parent,
            @StateParam
            UserSession session,
            @QueryParam("range")
            String range) throws Throwable
    {
        UserPage page = new UserPage(service, session, "CREATE TOURNAMENT");
        page.container().d_flex().justify_content(Justify.center);

        form_post form = new form_post().action("#");
        page.container().addInner(form);

        CardDocument leftCard = createCardDocument("CREATE TOURNAMENT", 50);
        form.addInner(leftCard);

        KeyValueForm keyValueForm = new KeyValueForm(false);
        leftCard.body().addInner(keyValueForm);

        keyValueForm.add("Name", new FormControlInputText().name("name").required().autofocus());

        keyValueForm.add("Entry Price $", new InputNumber().name("entryPrice").required().step(0.01));

        DateTimeRange dateTimeRange = convertDateTimeShort(range);
        keyValueForm.add("Start - End", tournamentDateTime(parent, page.head(), dateTimeRange.range(), form));

        keyValueForm.add("Auto Repeat", new InputCheckbox().name("repeat"));

        Select winnerRuleSelect = new Select();
        List<Enum> enums = new ArrayList<>(EnumSet.allOf(WinnerRule.class));
        for (Enum item : enums)
            winnerRuleSelect.returnAddInner(new option()).addInner(item.toString());

        keyValueForm.add("Minimum Score", new InputNumber().name("minimumScore").value(0));
        keyValueForm.add("Award Prize (Points)", new InputNumber().name("points").value(0));

        Select tournamentSelect = new Select().name("tournamentID");
        // The -None- option has value -1; doAddBingoGames turns any negative ID into no award
        // tournament.
        tournamentSelect.returnAddInner(new option()).addInner("-None-").value(-1);
        RowSet tournaments = service.getConnector().executeQuery(parent, null,
                "SELECT * FROM CouponTournaments WHERE [End]>? AND StatusValue=?", SqlUtils.now(), EntityStatus.ACTIVE.getValue());

        for (Row row : tournaments.rows())
        {
            String value = row.getVARCHAR("Name") + " - Ends " + FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End").getTime(), service.getTimeZone());
            tournamentSelect.returnAddInner(new option()).addInner(value).value(row.getBIGINT("TournamentID"));
        }
        keyValueForm.add("Award Tournament Entry", tournamentSelect);

        Select tournamentTypeSelect = new Select().name("tournamentType");
        // The options have no value attribute, so the browser submits the option text, which is
        // read back as a TournamentType.
        for (TournamentType tournamentType : TournamentType.values())
        {
            tournamentTypeSelect.returnAddInner(new option()).addInner(tournamentType);
        }
        keyValueForm.add("Tournament Type", tournamentTypeSelect);

        // At least one attempt is required; the duration in seconds defaults to 30.
        keyValueForm.add("Attempts", new InputNumber().name("attempts").min(1).value(1));
        keyValueForm.add("Duration (seconds)", new InputNumber().name("duration").min(0).value(30));

        SubmitButton submitButton = createFormSubmitButton("ADD");
        keyValueForm.add("", submitButton);

        return page;
    }

    // Creates an active tournament from the form and shows a confirmation card with links to
    // create another tournament or view all of them. Points and minimum score arrive as numbers
    // and are cut to whole values, so 12.9 becomes 12; missing ones become 0.
    @POST
    @Path("/couponTournament/create")
    @Filters(SessionFilter.class)
    @AllowGroups
    public Element doAddBingoGames(
            Trace parent,
            @StateParam
            UserSession session,
            @QueryParam("range")
            String range,
            @QueryParam("name")
            String name,
            @QueryParam("entryPrice")
            double entryPrice,
            @QueryParam("repeat")
            boolean repeat,
            @QueryParam("points")
            Double pointsD,
            @QueryParam("minimumScore")
            Double minimumScoreD,
            @QueryParam("tournamentID")
            Long tournamentID,
            @QueryParam("tournamentType")
            TournamentType tournamentType,
            @QueryParam("attempts")
            int attempts,
            @QueryParam("duration")
            int duration) throws Throwable
    {
        long points = 0;
        if (pointsD != null)
            points = (long) pointsD.doubleValue();
        long minimumScore = 0;
        if (minimumScoreD != null)
            minimumScore = (long) minimumScoreD.doubleValue();

        UserPage page = new UserPage(service, session, "CREATE TOURNAMENT");
        page.container().d_flex().justify_content(Justify.center);

        // The card is built before the insert; if the insert throws, the exception replaces this
        // page.
        CardDocument leftCard = createCardDocument("TOURNAMENT CREATED: " + name, 50);
        page.container().addInner(leftCard);

        leftCard.body().addInner(createFormLinkButton("Create Another Tournament", "/record/couponTournament/create"));
        leftCard.body().addInner(new p());
        leftCard.body().addInner(createFormLinkButton("View Tournaments", "/record/couponTournaments/view"));

        DateTimeRange dateTimeRange = convertDateTimeShort(range);

        // A negative ID comes from the -None- option.
        if (tournamentID < 0)
            tournamentID = null;

        // EntryPrice is stored in cents, rounded, so 2.50 becomes 250. AwardTournamentID is stored as
        // NULL when no tournament was chosen.
        SqlUtils.insert(parent, null, service.getConnector(), "CouponTournaments",
                new NameObject("Name", name),
                new NameObject("StatusValue", EntityStatus.ACTIVE.getValue()),
                new NameObject("Start", new Timestamp(dateTimeRange.startEpochMillis())),
                new NameObject("[End]", new Timestamp(dateTimeRange.endEpochMillis())),
                new NameObject("Repeat", repeat),
                new NameObject("AwardPoints", points),
                new NameObject("MinimumScore", minimumScore),
                new NameObject("EntryPrice", Math.round(entryPrice * 100)),
                new NameObject("AwardTournamentID", tournamentID),
                new NameObject("TournamentTypeValue", tournamentType.getValue()),
                new NameObject("Attempts", attempts),
                new NameObject("Duration", duration));

        return page;
    }

    // Table of every tournament that is not cancelled. For each one it shows the number of
    // distinct players with skill entries, the entry price, the times, and a status text: Final
    // once Ended is set, Closed when offline, otherwise Active. Rows that are not active are
    // greyed, pending ones get a Tie! badge, and each row has a button to the players page.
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
        // The client sorts by the ID column, newest first, whatever the SQL order.
        options.order(new DataTableColumnOrder(0, DataTableOrder.desc));
        
        DataTableBootstrap4 table = new DataTableBootstrap4(options);
        
        try (Accessor accessor = service.getConnector().openAccessor(parent))
          {
            // Players counts the distinct accounts with skill plays of ItemCount 0 in this
            // tournament; AsAward counts the tournaments that award an entry into it.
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
                Long awardPoints = row.getNullableBIGINT("AwardPoints");
                long id = row.getBIGINT("TournamentID");
                int players = row.getINTEGER("Players");
                int asAward = row.getINTEGER("AsAward");
                java.sql.Timestamp endedTs = row.getTIMESTAMP("Ended");
                EntityStatus status = EntityStatus.fromValue(row.getSMALLINT("StatusValue"));
                String tournamentStatus = "Active";
                
                // Ended takes precedence: a finalized tournament reads Final whatever its status.
                if (endedTs != null)
                    tournamentStatus = "Final";
                else if (status == EntityStatus.OFFLINE)
                    tournamentStatus = "Closed";
                
                TableRow tr = new TableRow();
                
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
                
                // Any status other than ACTIVE, including pending and offline, is greyed.
                if (status != EntityStatus.ACTIVE)
                    tr.style("background-color:#bbb;");
                
                Item buttons = new Item().justify_content(Justify.end).d_flex();
                
                if (status == EntityStatus.PENDING)
                    buttons.returnAddInner(
                        new Item().deviceClass(DeviceClass.sm).addInner("Tie!").bg(StyleColor.danger).text(StyleColor.light).px(2).py(1).mr(2));
                
                buttons.returnAddInner(new Button()).deviceClass(DeviceClass.sm).addInner(CommonIcons.MORE.getHtmlValue()).color(StyleColor.primary)
                    .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", id).toString()));
                
                tr.add(buttons);
                
                table.addRow(tr);
              }
          }
        
        return page;
      }
    
    // Detail page for one tournament: a summary row, manager actions and the player list. Managers
    // get Delete only when nobody has entered and no tournament awards into this one, Break Tie
    // while it is pending, and Finalize, Close or Re-open, and Edit while it has not ended. Before
    // the end, the list shows pending and scored plays, with Edit Score for recorded ones; after
    // the end, it adds each play's prize.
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
            
            // The button bar is attached to the card only for managers.
            if (session.isInRole(Role.Manager))
              {
                card.body().addInner(buttons);
                
                // A tournament with entries, or one referenced as an award target, is not offered
                // for deletion.
                if ((players == 0) && (asAward == 0))
                    buttons.returnAddInner(new Button()).mr(2).addInner("Delete").color(StyleColor.warning)
                        .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/delete").addQuery("id", id).toString()));
                
                if (status == EntityStatus.PENDING)
                    buttons.returnAddInner(new Button()).mr(2).addInner("Break Tie").color(StyleColor.danger)
                        .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/tie").addQuery("id", id).toString()));
                
                if (endedTs == null)
                  {
                    buttons.returnAddInner(new Button()).mr(2).addInner("Finalize").color(StyleColor.warning)
                        .onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/end").addQuery("id", id).toString()));
                    
                    // Offline tournaments offer Re-open; others offer Close.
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
            
            if (endedTs == null)
              {
                // Before the end: plays still pending or with a score, highest score first. Plays
                // recorded without a score, such as voided ones, are left out.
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
                    
                    // Edit Score is offered only for plays that have been recorded.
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
                // After the end: all of the tournament's plays, with any TournamentPrize
                // transaction whose ExternalTransactionID is the play ID joined in as the awarded
                // amount.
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

	// Score edit form for one play. The form's action is "#", so it posts back to this path and
	// reaches doEditTournamentPlayerScore with the hidden id and activityPlayID. The score field
	// starts at the stored score and accepts 0 or more.
	@GET
	@Path("/couponTournament/player/editScore")
	@Filters({ SessionFilter.class })
	@AllowGroups({})
	public Element editTournamentPlayerScore(Trace parent, @StateParam UserSession session,
			@QueryParam("id") long couponTournamentID, @QueryParam("activityPlayID") long activityPlayID) throws Throwable {
		UserPage page = new UserPage(service, session, "EDIT PLAYER SCORE");
		((Container) page.container().d_flex()).justify_content(Justify.center);
		form_post formPost = new form_post().action("#");

		formPost.addInner(new InputHidden("id", couponTournamentID));
		formPost.addInner(new InputHidden("activityPlayID", activityPlayID));

		page.container().addInner(formPost);
		TimeZone tz = service.getTimeZone();

		CardDocument card = createCardDocument("EDIT PLAYER SCORE", 30);
		formPost.addInner(card);

		try (Accessor accessor = service.getConnector().openAccessor(parent)) {

			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT * FROM CouponTournaments WHERE TournamentID=?", couponTournamentID);
			Row playerRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT ActivityPlays.PlayerAccountNumber,PIN,FirstName,LastName,Score,ActivityPlays.Created,Recorded FROM ActivityPlays JOIN Players ON Players.AccountNumber=PlayerAccountNumber JOIN Pins ON Pins.PlayerAccountNumber=Players.AccountNumber AND Retired IS NULL WHERE ActivityPlays.ID=?",
					activityPlayID);

			KeyValueForm form = new KeyValueForm(false);
			card.body().addInner(form);
			form.add("Tournament Name", tournamentRow.getVARCHAR("Name"));
			String firstName = playerRow.getVARCHAR("FirstName");
			String lastName = playerRow.getVARCHAR("LastName");
			form.add("Player Name", FormattingUtils.formatName(firstName, lastName));
			form.add("PIN", playerRow.getVARCHAR("PIN"));
			form.add("Entry Time", FormattingUtils.formatAsShortLocalDateTime(playerRow.getTIMESTAMP("Created"), tz));
			form.add("Play Time", FormattingUtils.formatAsShortLocalDateTime(playerRow.getTIMESTAMP("Recorded"), tz));

			playerRow.getNullableINTEGER("Score");
			tournamentRow.getINTEGER("MinimumScore");

			form.add("Edit Score", new InputNumber().name("score").autofocus().required().min(0)
					.value(playerRow.getINTEGER("Score")));

			SubmitButton submitButton = createFormSubmitButton("Update");
			card.body().addInner(submitButton);
			card.body().addInner(new p());
			Button listButton = card.body()
					.returnAddInner(createFormButton("Back to View Tournament", StyleColor.dark));
			listButton.onclick(
					HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", couponTournamentID).toString()));
		}
		return page;
	}

	// Manager-only. Writes the new score to the play, reads the row back, and shows the stored
	// score with a link back to the tournament.
	@POST
	@Path("/couponTournament/player/editScore")
	@Filters({ SessionFilter.class })
	@AllowGroups({})
	public Element doEditTournamentPlayerScore(Trace parent, @StateParam UserSession session,
			@QueryParam("id") long couponTournamentID, @QueryParam("activityPlayID") long activityPlayID,
			@QueryParam("score") int newScore) throws Throwable {
		if (!session.isInRole(Role.Manager))
			return errorPage(parent, session, "Error", "Manager role required.");
		UserPage page = new UserPage(service, session, "EDIT PLAYER SCORE");
		((Container) page.container().d_flex()).justify_content(Justify.center);
		form_post formPost = new form_post().action("#");

		page.container().addInner(formPost);
		service.getTimeZone();

		CardDocument card = createCardDocument("PLAYER SCORE UPDATED", 20);
		formPost.addInner(card);

		try (Accessor accessor = service.getConnector().openAccessor(parent)) {

			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT * FROM CouponTournaments WHERE TournamentID=?", couponTournamentID);
			accessor.executeUpdate(parent, null, "UPDATE ActivityPlays SET Score=? WHERE ID=?", newScore, activityPlayID);
			Row playerRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT ActivityPlays.PlayerAccountNumber,PIN,FirstName,LastName,Score,ActivityPlays.Created,Recorded FROM ActivityPlays JOIN Players ON Players.AccountNumber=PlayerAccountNumber JOIN Pins ON Pins.PlayerAccountNumber=Players.AccountNumber AND Retired IS NULL WHERE ActivityPlays.ID=?",
					activityPlayID);

			KeyValueForm form = new KeyValueForm(false);
			card.body().addInner(form);
			form.add("Tournament Name", tournamentRow.getVARCHAR("Name"));
			String firstName = playerRow.getVARCHAR("FirstName");
			String lastName = playerRow.getVARCHAR("LastName");
			form.add("Player Name", FormattingUtils.formatName(firstName, lastName));
			form.add("Updated Score", playerRow.getINTEGER("Score"));

			card.body().addInner(new p());
			Button listButton = card.body()
					.returnAddInner(createFormButton("Back to View Tournament", StyleColor.dark));
			listButton.onclick(
					HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", couponTournamentID).toString()));
		}
		return page;
	}

	// Edit form prefilled from the stored tournament. Editing stays possible when players have
	// entered, but a red alert shows how many have.
	@GET
	@Path("/couponTournament/edit")
	@Filters({ SessionFilter.class })
	@AllowGroups({})
	public Element editTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long couponTournamentID,
			@QueryParam("error") String error) throws Throwable {
		UserPage page = new UserPage(service, session, "EDIT TOURNAMENT");
		((Container) page.container().d_flex()).justify_content(Justify.center);
		form_post formPost = new form_post().action("/record/couponTournament/edit");

		formPost.addInner(new InputHidden("id", couponTournamentID));

		page.container().addInner(formPost);
		CardDocument card = createCardDocument("EDIT TOURNAMENT " + couponTournamentID, 50);
		formPost.addInner(card);

		try (Accessor accessor = service.getConnector().openAccessor(parent)) {

			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT CP.*,ACP.Name as AwardTournamentName,P.Players FROM CouponTournaments AS CP LEFT JOIN CouponTournaments AS ACP ON ACP.TournamentID=CP.AwardTournamentID CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P WHERE CP.TournamentID=? ORDER BY CP.[END]",
					ProductType.Skills.getValue(), couponTournamentID);

			int players = tournamentRow.getINTEGER("Players");
			if (players > 0) {
				((Alert) ((Alert) card.body().returnAddInner(new Alert())).color(StyleColor.danger))
						.addInner("Tournament in use. Players in tournament: " + players);
			}

			KeyValueForm form = new KeyValueForm(false);
			card.body().addInner(form);

			form.add("Name", new FormControlInputText().name("name").required().autofocus()
					.value(tournamentRow.getVARCHAR("Name")));

			// The entry price is stored in cents and shown in dollars: 1250 shows as 12.5.
			form.add("Entry Price $", new InputNumber().name("entryPrice").required()
					.step(0.01).value(tournamentRow.getBIGINT("EntryPrice") * 0.01));

			// The range text is "start - end" in the picker's DATETIME_UI format and in the service
			// time zone. doEditTournament reads the submitted "range" back through
			// convertDateTimeShort.
			String startEndDateTimeText = FormattingUtils.formatEpochMillis(tournamentRow.getTIMESTAMP("Start").getTime(),
					service.getTimeZone(), FormattingUtils.DATETIME_UI) + " - "
					+ FormattingUtils.formatEpochMillis(tournamentRow.getTIMESTAMP("End").getTime(), service.getTimeZone(), FormattingUtils.DATETIME_UI);
			DateTimeRange dateTimeRange = new DateTimeRange(startEndDateTimeText, service.getTimeZone(), FormattingUtils.DATETIME_UI);
			form.add("Start - End", tournamentDateTime(parent, page.head(), dateTimeRange.range(), formPost));

			form.add("Auto Repeat", new InputCheckbox().name("repeat").checked(tournamentRow.getBIT("Repeat")));
			form.add("Minimum Score", new InputNumber().name("minimumScore").value(tournamentRow.getINTEGER("MinimumScore")));
			form.add("Award Prize (Points)", new InputNumber().name("points").value(tournamentRow.getNullableBIGINT("AwardPoints")));

			Long selectedTournamentID = tournamentRow.getNullableBIGINT("AwardTournamentID");
			Select awardTournament = new Select().name("tournamentID");
			((option) awardTournament.returnAddInner(new option())).addInner("-None-").value(-1);
			RowSet tournaments = service.getConnector().executeQuery(parent, null,
					"SELECT * FROM CouponTournaments WHERE [End]>? AND StatusValue=?", SqlUtils.now(),
					EntityStatus.ACTIVE.getValue());
			for (Row row : tournaments.rows()) {
				String name = row.getVARCHAR("Name");
				String text = name + " - Ends " + FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End").getTime(),
						service.getTimeZone());
				long tournamentID = row.getBIGINT("TournamentID");
				boolean selected = false;
				// The stored award tournament is preselected; a stored award that is no longer
				// active, or has ended, is not in the list.
				if (selectedTournamentID != null)
					selected = (tournamentID == selectedTournamentID.longValue());

				((option) awardTournament.returnAddInner(new option())).addInner(text).value(tournamentID).selected(selected);
			}
			form.add("Award Tournament Entry", awardTournament);

			TournamentType serializedTournamentType = TournamentType.fromValue(tournamentRow.getSMALLINT("TournamentTypeValue"));
			Select tournamentTypeSelect = new Select().name("tournamentType");
			// The stored tournament type is preselected by comparing enum values.
			for (TournamentType tournamentType : TournamentType.values()) {
				((option) tournamentTypeSelect.returnAddInner(new option())).addInner(tournamentType)
						.selected((tournamentType == serializedTournamentType));
			}
			form.add("Tournament Type", tournamentTypeSelect);
			form.add("Attempts", new InputNumber().name("attempts").min(1).value(tournamentRow.getNullableINTEGER("Attempts")));
			form.add("Duration (seconds)", new InputNumber().name("duration").min(0)
					.value(tournamentRow.getNullableINTEGER("Duration")));
			SubmitButton submitButton = createFormSubmitButton("Update");
			form.add("", submitButton);

			Button returnButton = createFormButton("Back to View Tournament", StyleColor.dark)
					.onclick(HtmlUtils.js_location(
							new PathAndQuery("/record/couponTournament/players").addQuery("id", couponTournamentID).toString()));
			form.add("", returnButton);
		}
		return page;
	}

	// Manager-only update of one tournament from the edit form, followed by the tournament's
	// detail page.
	@POST
	@Path("/couponTournament/edit")
	@Filters({ SessionFilter.class })
	@AllowGroups({})
	public Element doEditTournament(Trace parent, @StateParam UserSession session, @QueryParam("range") String dateTimeText,
			@QueryParam("name") String name, @QueryParam("entryPrice") double price, @QueryParam("repeat") boolean repeat,
			@QueryParam("points") long points, @QueryParam("minimumScore") long minimumScore,
			@QueryParam("tournamentID") Long awardTournamentID,
			@QueryParam("tournamentType") TournamentType tournamentType, @QueryParam("id") long id,
			@QueryParam("attempts") int attempts, @QueryParam("duration") int duration) throws Throwable {
		if (!session.isInRole(Role.Manager))
			return errorPage(parent, session, "Error", "Manager role required.");
		DateTimeRange dateTimeRange = convertDateTimeShort(dateTimeText);
		// A negative ID comes from the "-None-" option
		if (awardTournamentID < 0)
			awardTournamentID = null;
		// This updates the single CouponTournaments row keyed by TournamentID. EntryPrice goes
		// back to rounded cents here, e.g. 12.5 becomes 1250.
		SqlUtils.updateSingleKeyRow(parent, null, service.getConnector(), "CouponTournaments", new NameObject("TournamentID", id),
				new NameObject("Name", name), new NameObject("Start", new Timestamp(dateTimeRange.startEpochMillis())),
				new NameObject("[End]", new Timestamp(dateTimeRange.endEpochMillis())), new NameObject("Repeat", repeat),
				new NameObject("AwardPoints", points), new NameObject("MinimumScore", minimumScore), new NameObject("EntryPrice", Math.round(price * 100)),
				new NameObject("AwardTournamentID", awardTournamentID), new NameObject("TournamentTypeValue", tournamentType.getValue()),
				new NameObject("Attempts", attempts), new NameObject("Duration", duration));

		return viewCouponTournamentPlayers(parent, session, id);
	}

	// Tie-break form. It lists every player whose best recorded play matches the top score, each
	// with a checked box named activityPlayID plus the play ID. When the tournament awards points,
	// a checked Split Points box is offered. The form posts to doTieCouponTournament.
	@GET
	@Path("/couponTournament/tie")
	@Filters({ SessionFilter.class })
	@AllowGroups({})
	public Element tieCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long couponTournamentID,
			@QueryParam("error") String error) throws Throwable {
		UserPage page = new UserPage(service, session, "TOURNAMENT TIE WINNERS");
		((Container) page.container().d_flex()).justify_content(Justify.center);
		form_post formPost = new form_post().action("/record/couponTournament/tie");

		formPost.addInner(new InputHidden("id", couponTournamentID));

		page.container().addInner(formPost);
		CardDocument card = createCardDocument("SELECT TIE WINNERS", 36);
		formPost.addInner(card);
		KeyValueForm form = new KeyValueForm();
		card.body().addInner(form);
		service.getTimeZone();

		DataTableOptions options = new DataTableOptions();
		options.searching = false;
		options.lengthChange = false;
		options.pageLength = 10;
		options.info = false;
		options.paging = false;
		options.ordering = false;

		DataTableBootstrap4 table = new DataTableBootstrap4(options);

		table.setHeaderWithBlankColumnsNotOrderable(
				((Item) new Item().text(TextAlign.center)).addInner("Player"),
				((Item) new Item().text(TextAlign.right)).addInner("Top Score"),
				"");

		Style leftAlignStyle = new Style().text_align(text_align.left);
		Style rightAlignStyle = new Style().text_align(text_align.right);
		new Style().text_align(text_align.center);

		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			
			// The grouping includes the play ID, so each row is one play and MAX(Score) is that
			// play's score.
			RowSet topPlayerRows = accessor.executeQuery(parent, null,
					"SELECT PlayerAccountNumber,ActivityPlays.ID,FirstName,LastName,MAX(Score) as Score FROM ActivityPlays JOIN Players ON Players.AccountNumber=PlayerAccountNumber where ProductTypeValue=? and GameID=? AND ItemCount=0 AND Recorded IS NOT NULL GROUP BY ActivityPlays.ID,PlayerAccountNumber,FirstName,LastName ORDER By Score DESC",
					ProductType.Skills.getValue(), couponTournamentID);

			// Rows are ordered by score, so keep only each player's first (best) row
			ArrayList<Row> topPlayers = new ArrayList<>();
			HashSet<Long> playerSet = new HashSet<>();
			for (Row row : topPlayerRows.rows()) {
				long playerID = row.getBIGINT("PlayerAccountNumber");
				if (!playerSet.contains(playerID)) {
					playerSet.add(playerID);
					topPlayers.add(row);
				}
			}

			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT CP.*,ACP.Name as AwardTournamentName,P.Players FROM CouponTournaments AS CP LEFT JOIN CouponTournaments AS ACP ON ACP.TournamentID=CP.AwardTournamentID CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P WHERE CP.TournamentID=? ORDER BY CP.[END]",
					ProductType.Skills.getValue(), couponTournamentID);

			form.add("Name", tournamentRow.getVARCHAR("Name"));
			Long points = tournamentRow.getNullableBIGINT("AwardPoints");
			String awardTournamentName = tournamentRow.getVARCHAR("AwardTournamentName");
			if (awardTournamentName != null)
				form.add("Award Tournament", tournamentRow.getVARCHAR("AwardTournamentName"));
			if (points != null) {

				form.add("Award Points", FormattingUtils.formatThousands(points.longValue()));

				Item splitPointsItem = new Item();
				InputCheckbox splitPoints = new InputCheckbox().name("split").checked();
				Span splitPointsSpan = new Span().ml(2).addInner(((label) new label().addInner("Split Points")).for_(splitPoints));

				((Item) splitPointsItem.addInner(splitPoints)).addInner(splitPointsSpan);
				form.add("", splitPointsItem);
			}

			// The first kept row has the top score; with best scores 900, 900 and 850, the first
			// two players are listed.
			int topScore = topPlayers.get(0).getINTEGER("Score");
			if (error != null)
				card.body().addInner(((Alert) new Alert().addInner(escapeHtml(error))).color(StyleColor.warning));

			card.body().addInner(table);
			boolean first = true;
			for (Row player : topPlayers) {
				if (player.getINTEGER("Score") == topScore) {
					long activityPlayID = player.getBIGINT("ID");

					String firstName = player.getVARCHAR("FirstName");
					String lastName = player.getVARCHAR("LastName");

					TableRow row = new TableRow();

					row.add(
							((td) new td().style(leftAlignStyle)).addInner(FormattingUtils.formatName(firstName, lastName)),
							((td) new td().style(rightAlignStyle)).addInner(FormattingUtils.formatThousands(player.getINTEGER("Score"))));

					// doTieCouponTournament collects the checked boxes through the activityPlayID
					// prefix.
					row.add(new InputCheckbox().name("activityPlayID" + activityPlayID).checked(true));
					first = false;
					table.addRow(row);
				}
			}
			card.body().addInner(new p());
			((SubmitButton) ((SubmitButton) card.body().returnAddInner(new SubmitButton("AWARD"))).color(StyleColor.success)
					.text(StyleColor.light)).w(100);
			card.body().addInner(new p());
			Button listButton = card.body()
					.returnAddInner(createFormButton("Back to View Tournament", StyleColor.dark));
			listButton.onclick(
					HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", couponTournamentID).toString()));
		}
		return page;
	}

	// Manager-only tie award, all in one transaction. Each selected play must belong to this
	// tournament. Its player gets the award points, or an equal share when split is checked, as a
	// TournamentPrize transaction, plus an entry into the award tournament if one is set, plus a
	// recorded play with GameID 0. The tournament is then marked END, its remaining unrecorded
	// plays are stamped recorded, and the service reschedules it.
	@POST
	@Path("/couponTournament/tie")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element doTieCouponTournament(Trace parent, Context context, @StateParam UserSession session, @QueryParam("id") long tournamentID, @QueryParam("split") boolean split) throws Throwable
	{
		if (!session.isInRole(Role.Manager))
			return errorPage(parent, session, "Error", "Manager role required.");
		List<Long> activityPlayIDs = HtmlUtils.getSelectionLongList(context, "activityPlayID");
		// With no box checked, the form is re-rendered with a message and nothing changes.
		if (activityPlayIDs.size() == 0)
			return tieCouponTournament(parent, session, tournamentID, "Please select at least one winner");
		Timestamp nowTs = SqlUtils.now();
		try (Accessor accessor = service.getConnector().openAccessor(parent);
				Transaction transaction = accessor.beginTransaction("TieTournament"))
		{
			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM CouponTournaments WHERE TournamentID=?", tournamentID);
			// An already ended tournament is left as it is, so a repeated post cannot award twice.
			if (EntityStatus.fromValue(tournamentRow.getSMALLINT("StatusValue")) == EntityStatus.END)
				return viewCouponTournaments(parent, session);
			Long awardPoints = tournamentRow.getNullableBIGINT("AwardPoints");

			// Split shares are rounded: 1,000 points among 3 winners gives 333 each, and 100 among
			// 8 gives 12.5, rounded to 13.
			if (awardPoints != null && split)
				awardPoints = Math.round((1.0 * awardPoints.longValue()) / activityPlayIDs.size());

			Long awardTournamentID = tournamentRow.getNullableBIGINT("AwardTournamentID");
			for (long activityPlayID : activityPlayIDs)
			{
				Row activityRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT PlayerAccountNumber FROM ActivityPlays WHERE ID=? AND GameID=?", activityPlayID, tournamentID);
				// A play from another tournament ends the award with an error, returning before
				// the commit.
				if (activityRow == null)
					return tieCouponTournament(parent, session, tournamentID, "Selected play is not part of this tournament");
				long playerAccountNumber = activityRow.getBIGINT("PlayerAccountNumber");
				// Null or zero points skip the balance change and the prize transaction.
				if (!TypeUtils.isNullOrZero(awardPoints))
				{

					// The prize goes to the cashable balance, and the balance row is read back for
					// the transaction record.
					accessor.executeUpdate(parent, null, "UPDATE Balances SET CashableCashBalance=CashableCashBalance+? WHERE PlayerAccountNumber=?", awardPoints, playerAccountNumber);
					Row balanceRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM Balances WHERE PlayerAccountNumber=?", playerAccountNumber);

					SqlUtils.insertAndGetLongKey(parent, accessor, "PlayerTransactions", new NameObject("CashableCash", awardPoints), new NameObject("NonCashableCash", 0), new NameObject("Points", 0),

							new NameObject("TransactionTypeValue", PlayerTransactionType.TournamentPrize.getValue()), new NameObject("PlayerAccountNumber", playerAccountNumber),

							new NameObject("CashableCashBalance", balanceRow.getBIGINT("CashableCashBalance")), new NameObject("NonCashableCashBalance", balanceRow.getBIGINT("NonCashableCashBalance")), new NameObject("PointBalance", balanceRow.getBIGINT("PointBalance")),

							new NameObject("ExternalTransactionID", activityPlayID), new NameObject("ProductTypeValue", ProductType.Skills.getValue()), new NameObject("Created", nowTs));

				}
				if (awardTournamentID != null)
				{
					SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM CouponTournaments WHERE TournamentID=?", awardTournamentID);

					SqlUtils.insertAndGetLongKey(parent, accessor, "ActivityPlays", new NameObject("Created", nowTs),

							new NameObject("PlayerAccountNumber", playerAccountNumber), new NameObject("ProductTypeValue", ProductType.Skills.getValue()), new NameObject("ItemCount", 0), new NameObject("GameID", awardTournamentID));

				}

				SqlUtils.insertAndGetLongKey(parent, accessor, "ActivityPlays", new NameObject("Created", nowTs),

						new NameObject("PlayerAccountNumber", playerAccountNumber), new NameObject("ProductTypeValue", ProductType.Skills.getValue()), new NameObject("ItemCount", 0), new NameObject("Recorded", nowTs),

						new NameObject("RecordCashierID", session.getUserInfo().getId()), new NameObject("GameID", 0));

			}
			long userID = session.getUserInfo().getId();
			// Marking the tournament END also blocks later ties and re-opening, since re-opening
			// requires Ended to be NULL.
			accessor.executeUpdate(parent, null, "UPDATE CouponTournaments SET [Ended]=?,StatusValue=?,TieBreakerManagerID=? WHERE TournamentID=?", nowTs, EntityStatus.END.getValue(), userID, tournamentID);
			// On a tie, the tournament's unrecorded plays are recorded with
			// the default of 0 and the current cashier ID
			accessor.executeUpdate(parent, null, "UPDATE ActivityPlays SET Recorded=?,RecordCashierID=? WHERE Recorded IS NULL AND ItemCount=0 AND GameID=?", nowTs, userID, tournamentID);
			// The service receives the tournament row as it was read before this update.
			service.rescheduleTournament(parent, accessor, tournamentRow);
			transaction.commit();
		}
		return viewCouponTournaments(parent, session);
	}

	// Finalize confirmation page with the tournament summary; FINALIZE posts the id to
	// doEndCouponTournament.
	@GET
	@Path("/couponTournament/end")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element endCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		UserPage page = new UserPage(service, session, "END TOURNAMENT");
		page.container().d_flex().justify_content(Justify.center);

		CardDocument card = createFullCardDocument("CONFIRM FINALIZE TOURNAMENT");
		page.container().addInner(card);

		KeyValueForm keyValueForm = new KeyValueForm();
		card.body().addInner(keyValueForm);

		TimeZone tz = service.getTimeZone();
		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT CP.*,ACP.Name as AwardTournamentName,P.Players FROM CouponTournaments AS CP LEFT JOIN CouponTournaments AS ACP ON ACP.TournamentID=CP.AwardTournamentID CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P WHERE CP.TournamentID=? ORDER BY CP.[END]", ProductType.Skills.getValue(), id);

			keyValueForm.add("Name", row.getVARCHAR("Name"));
			keyValueForm.add("Players", row.getINTEGER("Players"));
			keyValueForm.add("Entry Price $", FormattingUtils.formatCash(row.getBIGINT("EntryPrice")));
			keyValueForm.add("Start", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Start"), tz));
			keyValueForm.add("End", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End"), tz));
			keyValueForm.add("Ended", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Ended"), tz));
			keyValueForm.add("Repeat", row.getBIT("Repeat"));
			Long awardPoints = row.getNullableBIGINT("AwardPoints");
			keyValueForm.add("Award Points", (awardPoints == null) ? "" : FormattingUtils.formatThousands(awardPoints));
			keyValueForm.add("Award Tournament", row.getVARCHAR("AwardTournamentName"));

			form_post form = new form_post().action("/record/couponTournament/end");
			form.addInner(new InputHidden("id", id));

			card.body().addInner(form);
			form.returnAddInner(new SubmitButton("FINALIZE")).color(StyleColor.warning).text(StyleColor.dark).w(100);

			card.body().addInner(new p());
			card.body().returnAddInner(createFormButton("Back to View Tournament", StyleColor.dark)).onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", id).toString()));
		}
		return page;
	}

	// Manager-only. The service ends the tournament, recording this manager, and the list is shown
	// again.
	@POST
	@Path("/couponTournament/end")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element doEndCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		if (!session.isInRole(Role.Manager))
			return errorPage(parent, session, "Error", "Manager role required.");
		service.endTournament(parent, id, session.getUserInfo().getId());
		return viewCouponTournaments(parent, session);
	}

	// Close confirmation page; CLOSE posts the id to doCloseCouponTournament.
	@GET
	@Path("/couponTournament/close")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element closeCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		UserPage page = new UserPage(service, session, "CLOSE TOURNAMENT");
		page.container().d_flex().justify_content(Justify.center);

		CardDocument card = createFullCardDocument("CONFIRM CLOSE TOURNAMENT");
		page.container().addInner(card);

		KeyValueForm keyValueForm = new KeyValueForm();
		card.body().addInner(keyValueForm);

		TimeZone tz = service.getTimeZone();
		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT CP.*,ACP.Name as AwardTournamentName,P.Players FROM CouponTournaments AS CP LEFT JOIN CouponTournaments AS ACP ON ACP.TournamentID=CP.AwardTournamentID CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P WHERE CP.TournamentID=? ORDER BY CP.[END]", ProductType.Skills.getValue(), id);

			keyValueForm.add("Name", row.getVARCHAR("Name"));
			keyValueForm.add("Players", row.getINTEGER("Players"));
			keyValueForm.add("Entry Price $", FormattingUtils.formatCash(row.getBIGINT("EntryPrice")));
			keyValueForm.add("Start", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Start"), tz));
			keyValueForm.add("End", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End"), tz));
			keyValueForm.add("Ended", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Ended"), tz));
			keyValueForm.add("Repeat", row.getBIT("Repeat"));
			Long awardPoints = row.getNullableBIGINT("AwardPoints");
			keyValueForm.add("Award Points", (awardPoints == null) ? "" : FormattingUtils.formatThousands(awardPoints));
			keyValueForm.add("Award Tournament", row.getVARCHAR("AwardTournamentName"));

			form_post form = new form_post().action("/record/couponTournament/close");
			form.addInner(new InputHidden("id", id));

			card.body().addInner(form);
			form.returnAddInner(new SubmitButton("CLOSE")).color(StyleColor.warning).text(StyleColor.dark).w(100);

			card.body().addInner(new p());
			card.body().returnAddInner(createFormButton("Back to View Tournament", StyleColor.dark)).onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", id).toString()));
		}
		return page;
	}

	// Manager-only. Sets the status to OFFLINE, which the list shows as Closed with a grey row;
	// this does not set Ended.
	@POST
	@Path("/couponTournament/close")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element doCloseCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		if (!session.isInRole(Role.Manager))
			return errorPage(parent, session, "Error", "Manager role required.");
		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			accessor.executeUpdate(parent, null, "UPDATE CouponTournaments SET StatusValue=? WHERE TournamentID=?", EntityStatus.OFFLINE.getValue(), id);
		}
		return viewCouponTournaments(parent, session);
	}

	// Re-open confirmation page; OPEN posts the id to doOpenCouponTournament.
	@GET
	@Path("/couponTournament/open")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element openCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		UserPage page = new UserPage(service, session, "OPEN TOURNAMENT");
		page.container().d_flex().justify_content(Justify.center);

		CardDocument card = createFullCardDocument("CONFIRM OPEN TOURNAMENT");
		page.container().addInner(card);

		KeyValueForm keyValueForm = new KeyValueForm();
		card.body().addInner(keyValueForm);

		TimeZone tz = service.getTimeZone();
		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT CP.*,ACP.Name as AwardTournamentName,P.Players FROM CouponTournaments AS CP LEFT JOIN CouponTournaments AS ACP ON ACP.TournamentID=CP.AwardTournamentID CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P WHERE CP.TournamentID=? ORDER BY CP.[END]", ProductType.Skills.getValue(), id);

			keyValueForm.add("Name", row.getVARCHAR("Name"));
			keyValueForm.add("Players", row.getINTEGER("Players"));
			keyValueForm.add("Entry Price $", FormattingUtils.formatCash(row.getBIGINT("EntryPrice")));
			keyValueForm.add("Start", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Start"), tz));
			keyValueForm.add("End", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End"), tz));
			keyValueForm.add("Ended", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Ended"), tz));
			keyValueForm.add("Repeat", row.getBIT("Repeat"));
			Long awardPoints = row.getNullableBIGINT("AwardPoints");
			keyValueForm.add("Award Points", (awardPoints == null) ? "" : FormattingUtils.formatThousands(awardPoints));
			keyValueForm.add("Award Tournament", row.getVARCHAR("AwardTournamentName"));

			form_post form = new form_post().action("/record/couponTournament/open");
			form.addInner(new InputHidden("id", id));

			card.body().addInner(form);
			form.returnAddInner(new SubmitButton("OPEN")).color(StyleColor.warning).text(StyleColor.dark).w(100);

			card.body().addInner(new p());
			card.body().returnAddInner(createFormButton("Back to View Tournament", StyleColor.dark)).onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", id).toString()));
		}

		return page;
	}

	@POST
	@Path("/couponTournament/open")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element doOpenCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		if (!session.isInRole(Role.Manager))
			return errorPage(parent, session, "Error", "Manager role required.");
		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			// Ended IS NULL keeps finalized tournaments from being reactivated; for them the
			// update changes nothing.
			accessor.executeUpdate(parent, null, "UPDATE CouponTournaments SET StatusValue=? WHERE TournamentID=? AND Ended IS NULL", EntityStatus.ACTIVE.getValue(), id);
		}
		return viewCouponTournaments(parent, session);
	}

	// Delete confirmation page; DELETE posts the id to doDeleteCouponTournament.
	@GET
	@Path("/couponTournament/delete")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element deleteCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		UserPage page = new UserPage(service, session, "DELETE TOURNAMENT");
		page.container().d_flex().justify_content(Justify.center);

		CardDocument card = createFullCardDocument("CONFIRM DELETE TOURNAMENT");
		page.container().addInner(card);

		KeyValueForm keyValueForm = new KeyValueForm();
		card.body().addInner(keyValueForm);

		TimeZone tz = service.getTimeZone();
		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT CP.*,ACP.Name as AwardTournamentName,P.Players FROM CouponTournaments AS CP LEFT JOIN CouponTournaments AS ACP ON ACP.TournamentID=CP.AwardTournamentID CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P WHERE CP.TournamentID=? ORDER BY CP.[END]", ProductType.Skills.getValue(), id);

			keyValueForm.add("Name", row.getVARCHAR("Name"));
			keyValueForm.add("Players", row.getINTEGER("Players"));
			keyValueForm.add("Entry Price $", FormattingUtils.formatCash(row.getBIGINT("EntryPrice")));
			keyValueForm.add("Start", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Start"), tz));
			keyValueForm.add("End", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End"), tz));
			keyValueForm.add("Ended", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Ended"), tz));
			keyValueForm.add("Repeat", row.getBIT("Repeat"));
			Long awardPoints = row.getNullableBIGINT("AwardPoints");
			keyValueForm.add("Award Points", (awardPoints == null) ? "" : FormattingUtils.formatThousands(awardPoints));
			keyValueForm.add("Award Tournament", row.getVARCHAR("AwardTournamentName"));

			form_post form = new form_post().action("/record/couponTournament/delete");
			form.addInner(new InputHidden("id", id));

			card.body().addInner(form);
			form.returnAddInner(new SubmitButton("DELETE")).color(StyleColor.warning).text(StyleColor.dark).w(100);

			card.body().addInner(new p());
			card.body().returnAddInner(createFormButton("Back to View Tournament", StyleColor.dark)).onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", id).toString()));
		}
		return page;
	}

	@POST
	@Path("/couponTournament/delete")
	@Filters(value = SessionFilter.class)
	@AllowGroups
	public Element doDeleteCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		if (!session.isInRole(Role.Manager))
			return errorPage(parent, session, "Error", "Manager role required.");
		try (Accessor accessor = service.getConnector().openAccessor(parent)) 
		{
			// Deletion is a status change to CANCELLED. The row stays, and the list query leaves
			// it out.
			accessor.executeUpdate(parent, null, "UPDATE CouponTournaments SET StatusValue=? WHERE TournamentID=?",
					EntityStatus.CANCELLED.getValue(), id);
		}
		return viewCouponTournaments(parent, session);
	}

	// Returns a script that makes target required exactly when toggler is checked; both elements
	// must have ids. On the bingo record form, unchecking Winner makes the sequence number
	// optional.
	public static String js_toggle_required(TagElement<?> toggler, TagElement<?> target)
	{
		return "document.getElementById('" + target.id() + "').required=document.getElementById('" + toggler.id() + "').checked;";
	}

	// Record Bingo Game page. A GET form looks up a PIN. For an active account, a POST form offers
	// a Winner box (checked by default), a sequence number between 1001 and 9999 that is required
	// while Winner is checked, and a desk number from 1 to 4. An unknown PIN shows a PIN Not Found
	// alert.
	@GET
	@Path("/player/bingo/cashout")
	@Filters(value = SessionFilter.class)
	@AllowGroups
	public GameRecordUserPage cashoutBingoGame(Trace parent, //
			@StateParam UserSession session, //
			@QueryParam("PIN") String PIN, //
			@QueryParam("DeskNumber") Integer deskNumber, //
			@QueryParam("SequenceNumber") Long sequenceNumber,
			@QueryParam("PINNotFoundError") String PINNotFoundError,
			@QueryParam("Error") String error, //
			@QueryParam("posMode") boolean posMode //
	) throws Throwable 
	{

		Long playerAccountNumber = null;
		if (PIN != null) 
		{
			Row row = SqlUtils.executeQueryOne(parent, service.getConnector(), null, "SELECT * FROM PINs WHERE Retired is NULL AND PIN=?", PIN);
			if (row != null) 
			{
				playerAccountNumber = row.getBIGINT("PlayerAccountNumber");
			}
		}

		PlayerInfo info = null;
		if (playerAccountNumber != null) 
		{
			info = getPlayerInfo(parent, playerAccountNumber);
		} 
		else 
		{
			info = new PlayerInfo();
		}

		GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "Player Account");
		Item flex = page.body().returnAddInner(new Item());
		flex.d_flex().justify_content(Justify.center);
		CardDocument left = createCardDocument("RECORD BINGO GAME", 40);

		flex.addInner(left);
		form_get form = new form_get();
		form.action("/record/player/bingo/cashout");
		InputText pinInput;
		left.body().addInner(form);
		InputGroup group = form.returnAddInner(new InputGroup()).w(100).p(1);
		group.prepend("PIN");
		pinInput = group.returnAddInner(new InputText().form_control().name("PIN"));
		if (PIN != null) 
		{
			pinInput.value(PIN);
		} 
		else 
		{
			pinInput.autofocus();
		}
		SubmitButton submitButton = new SubmitButton("&#x1F50D;").color(StyleColor.info).text(StyleColor.light);
		pinInput.onkeydown("(function(){if (window.event.keyCode==13){" + HtmlUtils.js_elementStatement(submitButton.id(), "click") + ";}}())");
		group.append(submitButton);

		if (playerAccountNumber != null) 
		{
			form_post form1 = new form_post().action("/record/player/bingo/cashout");
			form1.addInner(new input_hidden().name("PlayerAccountNumber").value(playerAccountNumber));
			form1.addInner(new input_hidden().name("posMode").value(posMode));
			left.body().addInner(form1);

			KeyValueForm keyValueForm = new KeyValueForm();
			form1.addInner(keyValueForm);

			showPlayerInfo(page.head(), keyValueForm, info, false);
			if (error != null) 
			{
				keyValueForm.returnAddInner(new Alert()).addInner(HtmlUtils.toHtmlText(error)).color(StyleColor.warning);
			}

			InputCheckbox winnerInput = new InputCheckbox().name("Winner").checked().style("font-size:2em;").id("winner");

			Span winnerSpan = new Span().ml(2).addInner(new label().addInner("Winner").for_(winnerInput)).text(TextAlign.right);

			keyValueForm.addElements(winnerSpan, winnerInput);
			// The bounds and the required flag are checked in the browser; the POST accepts the
			// number as given, or none.
			InputNumber sequenceNumberInput = new InputNumber().min(1001).max(9999).required().id("sequenceNumber").name("SequenceNumber").form_control().autofocus();
			sequenceNumberInput.placeholder("4 digit number");
			sequenceNumberInput.value(sequenceNumber);
			keyValueForm.add("Sequence Number", sequenceNumberInput);
			winnerInput.onchange(js_toggle_required(winnerInput, sequenceNumberInput));

			Select deskSelect = new Select().name("DeskNumber").form_control();
			keyValueForm.add("Desk Number", deskSelect);
			// Desk 1 is preselected unless a desk number came with the request.
			int selectedDeskNumber = deskNumber == null ? 1 : deskNumber;
			for (int i = 1; i <= 4; i++) 
			{
				option option1 = new option();
				option1.value(i);
				option1.addInner(i);
				if (i == selectedDeskNumber) 
				{
					option1.selected(true);
				}
				deskSelect.addInner(option1);
			}

			keyValueForm.addInner(new input_hidden().name("playerAccountNumber").value(playerAccountNumber));
			form1.addInner(new p());
			form1.returnAddInner(new SubmitButton("Record")).color(StyleColor.primary).w(100);

			left.body().addInner(new p());
			form_post form2 = new form_post().action("/record/player/bingo/cashout");
			left.body().addInner(form2);
			form2.addInner(new input_hidden().name("PlayerAccountNumber").value(playerAccountNumber));

			left.body().addInner(new p());
			left.body().returnAddInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));
		} 
		else if (PIN != null) 
		{
			left.body().addInner(new Alert().addInner("PIN Not Found").dismissible().color(StyleColor.warning));
		}

		page.head().addInner(BootStrapUtils.readyToolTipScript());

		return page;
	}

	// Records the player's oldest unrecorded bingo play. A winner gets the sequence number, desk,
	// time and clerk stored, plus a success dialog and a printed receipt. A non-winner also gets a
	// CashedOut time and a dialog without a receipt. With no unrecorded play, the record page is
	// returned with an error.
	@POST
	@Path("/player/bingo/cashout")
	@Filters(value = SessionFilter.class)
	@AllowGroups
	public Element doCashoutBingoManager( //
			Trace parent, //
			@StateParam UserSession session, //
			@QueryParam("PlayerAccountNumber") long playerAccountNumber, //
			@QueryParam("Winner") boolean winner, //
			@QueryParam("DeskNumber") int deskNumber, //
			@QueryParam("SequenceNumber") Long sequenceNumber, //
			@QueryParam("posMode") boolean posMode //
	) throws Throwable 
	{

		PlayerInfo info = getPlayerInfo(parent, playerAccountNumber);
		// The record page is built first, so the result dialog can be appended to it.
		GameRecordUserPage page = cashoutBingoGame(parent, session, info.PIN, deskNumber, sequenceNumber, null, null, posMode);
		StringBuilder onload = new StringBuilder();
		new UserPageController.TransactionResult();
		Timestamp nowTs = SqlUtils.now();
		try (Accessor accessor = service.getConnector().openAccessor(parent)) 
		{
			// Takes the oldest unrecorded bingo play, by creation time.
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT TOP(1) ID FROM ActivityPlays WHERE ProductTypeValue=? AND Recorded IS NULL AND PlayerAccountNumber=? ORDER BY Created", ProductType.Bingo.getValue(), playerAccountNumber);
			if (row == null)
				return cashoutBingoGame(parent, session, info.PIN, deskNumber, sequenceNumber, null, "No unrecorded bingo game", posMode);
			long id = row.getBIGINT("ID");

			if (winner) 
			{
				SqlUtils.updateSingleKeyRow(parent, null, accessor, "ActivityPlays", 
						new NameObject("ID", id), 
						new NameObject("SequenceNumber", sequenceNumber), 
						new NameObject("Recorded", nowTs), 
						new NameObject("RecordCashierID", session.getUserInfo().getId()), 
						new NameObject("DeskNumber", deskNumber));
				NameValueContainer table = new NameValueContainer(DeviceClass.md, 6);
				table.add("Sequence Number", sequenceNumber);
				table.add("Desk Number", deskNumber);
				ModalDocument modal = page.body().returnAddInner(new ModalDocument(DeviceClass.md));
				modal.backdrop_static();
				modal.header().bg(StyleColor.success).addInner(new h4().addInner("Bingo Game Winner Recorded"));
				modal.header().addInner(new ModalClose("x"));
				modal.body().addInner(table);
				modal.backdrop_static();
				modal.footer().addInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));
				modal.footer().addInner(new p());
				modal.footer().addInner(createFormHomeButton(posMode));
				page.body().addInner(modal);
				onload.append(modal.js_option(ModalOption.show) + ";");
				ReceiptPrinter receipt = new ReceiptPrinter(session);
				receipt.printHeader(parent);
				String partialPIN = Service.buildPartialPIN(info.PIN);
				receipt.printPlayerInformation(info.firstName, info.lastName, partialPIN);
				receipt.printPlayerAction("Bingo Game Winner");
				receipt.printLeftRight("Sequence Number", sequenceNumber.longValue());
				receipt.printLeftRight("DeskNumber", deskNumber);
				receipt.printCashierTransactionFooter("TXID:" + id, FormattingUtils.formatAsShortLocalDateTime(System.currentTimeMillis(), service.getTimeZone()));
				onload.append(HtmlUtils.js_callWithDelay(callDelay, "window.external.PrintDocument",
						receipt.getClientPrintCommands()) + ";");
			} 
			else 
			{
				NameValueContainer table = new NameValueContainer(DeviceClass.md, 6);
				// A non-winner may have no sequence number; that row is then left out.
				if (sequenceNumber != null) 
				{
					table.add("Sequence Number", sequenceNumber);
				}
				table.add("Desk Number", deskNumber);
				ModalDocument modal = page.body().returnAddInner(new ModalDocument(DeviceClass.md));
				modal.backdrop_static();
				modal.header().bg(StyleColor.success).addInner(new h4().addInner("Bingo Game Recorded"));
				modal.header().addInner(new ModalClose("x"));
				modal.body().addInner(table);
				modal.backdrop_static();
				modal.footer().addInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));
				modal.footer().addInner(new p());
				modal.footer().addInner(createFormHomeButton(posMode));
				page.body().addInner(modal);
				onload.append(modal.js_option(ModalOption.show) + ";");
				// The non-winner update runs after the dialog is built, through the same accessor,
				// and nothing is printed.
				SqlUtils.updateSingleKeyRow(parent, null, accessor, "ActivityPlays", //
						new NameObject("ID", id), //
						new NameObject("SequenceNumber", sequenceNumber), //
						new NameObject("Recorded", nowTs), //
						new NameObject("CashedOut", nowTs), //
						new NameObject("RecordCashierID", session.getUserInfo().getId()), //
						new NameObject("DeskNumber", deskNumber));
			}
		}
		// The onload script holds the call that shows the dialog and, for winners, the delayed
		// print.
		page.body().onload(onload.toString());
		return page;
	}

	// Skill tournament entry pad, built like the bingo pad. The items are the active manual
	// tournaments running now, priced at their entry price and carrying the player's current entry
	// count. The state uses the skill balance and the Skills product type, so the shared add,
	// undo, clear, confirm and purchase handlers write one play row per entry. Alerts explain when
	// nothing can be entered or nothing is affordable.
	@GET
	@Path("/player/tournament/enter")
	@Filters(value = SessionFilter.class)
	@AllowGroups
	public Element enterTournament( //
			Trace parent, //
			@StateParam UserSession session, //
			@QueryParam("PlayerAccountNumber") long playerAccountNumber, //
			@QueryParam("Error") String error, // 
			@QueryParam("posMode") boolean posMode //
	) throws Throwable 
	{
		PlayerInfo info = getPlayerInfo(parent, playerAccountNumber);
		GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "ENTER TOURNAMENT");

		Item flex = page.body().returnAddInner(new Item());
		flex.d_flex().justify_content(Justify.center);
		CardDocument left = createCardDocument("ENTER SKILL TOURNAMENT", 36);

		flex.addInner(left);

		CardDocument center = createCardDocument("STATUS", 20);

		flex.addInner(center);
		Item status = center.body().returnAddInner(new Item()).h(100).w(100).p(0).text(TextAlign.right).id("info");

		form_post form = new form_post().action("/player/bingo/purchase");

		form.addInner(new input_hidden().name("PlayerAccountNumber").value(playerAccountNumber));

		left.body().addInner(form);

		KeyValueForm keyValueForm = new KeyValueForm();
		form.addInner(keyValueForm);

		showSkillPlayerInfo(page.head(), keyValueForm, info, false);

		FormQueryBuilder query = new FormQueryBuilder();
		List<PurchaseItem> items = new ArrayList<PurchaseItem>();

		Timestamp nowTs = SqlUtils.now();
		try (Accessor accessor = service.getConnector().openAccessor(parent)) 
		{
			// Entries counts this player's pending or scored skill plays in each tournament. Only
			// tournaments with Start before now and End at or after now qualify.
			RowSet rowSet = accessor.executeQuery(parent, null, 
					"SELECT * FROM CouponTournaments CROSS APPLY (SELECT COUNT(*) as Entries FROM ActivityPlays WHERE (Recorded IS NULL OR Score IS NOT NULL) AND PlayerAccountNumber=? AND ProductTypeValue=? AND ItemCount=0 and GameID=Coupontournaments.TournamentID) as A WHERE StatusValue=? AND [End]>=? AND Start<? AND TournamentTypeValue=?", //
					playerAccountNumber, ProductType.Skills.getValue(), EntityStatus.ACTIVE.getValue(), nowTs, nowTs, TournamentType.Manual.getValue());
			for (int i = 0; i < rowSet.size(); i++) 
			{
				Row row = rowSet.getRow(i);
				PurchaseItem item = new PurchaseItem(row.getBIGINT("TournamentID"), row.getVARCHAR("Name"), row.getBIGINT("EntryPrice"), row.getINTEGER("Entries"));
				items.add(item);
			}
		}
		PurchaseItemState state = new PurchaseItemState(items, info.skillBalance, ProductType.Skills);
		// Replaces any pad state in the session, including an open bingo selection.
		session.setPurchaseItemState(state);
		query.value(page.body().returnAddInner(new input_hidden().value(HtmlUtils.toHtmlText(ObjectMapper.writeObjectToString(state))).id("state").name("state")));
		CallBuilder callBuilder = new CallBuilder();

		Item put = left.body().returnAddInner(new Item());
		org.ralledor.html.bootstrap4.Row tr = put.returnAddInner(new org.ralledor.html.bootstrap4.Row()).mt(4);

		tr.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(createEntryPadButton()).color(StyleColor.warning).addInner("UNDO").id("undo").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/undo"), query));
		tr.returnAddInner(new Col(DeviceClass.md, 3));
		tr.returnAddInner(new Col(DeviceClass.md, 3));
		tr.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(createEntryPadButton()).color(StyleColor.warning).addInner("CLEAR").id("clear").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/clear"), query));

		if (error != null) 
		{
			keyValueForm.returnAddInner(new Alert()).addInner(HtmlUtils.toHtmlText(error)).color(StyleColor.warning);
		}
		boolean insufficient = true;
		boolean valid = false;
		for (int i = 0; i < state.items.size(); i++) 
		{
			PurchaseItem item = state.items.get(i);
			tr = put.returnAddInner(new org.ralledor.html.bootstrap4.Row()).mt(4);
			Item content = new Item().justify_content(Justify.between).d(Display.flex);
			content.returnAddInner(new Item().pb(0).addInner(item.name));
			content.returnAddInner(new Item()).addInner("Prize: " + FormattingUtils.formatCash(item.value));

			Button button = createEntryPadButton().color(StyleColor.primary).addInner(content).mx(3).py(2).id("item" + item.id).onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/add").addQuery("id", item.id), query));

			// A tournament priced above the skill balance starts disabled.
			if (state.balance < item.value) 
			{
				button.disabled();
			} 
			else 
			{
				insufficient = false;
			}

			// A tournament in which the player already holds maxEntries or more entries starts
			// disabled.
			if (item.entries >= maxEntries) 
			{
				button.disabled();
			} 
			else 
			{
				valid = true;
			}

			tr.returnAddInner(button);

		}

		// The no-tournament alert takes precedence over the balance alert. With an empty list,
		// both flags keep their starting values, so the no-tournament alert shows.
		if (!valid) 
		{
			keyValueForm.returnAddInner(new Alert()).addInner("No tournaments that can be entered").color(StyleColor.warning);
		} 
		else if (insufficient) 
		{
			keyValueForm.returnAddInner(new Alert()).addInner("Insufficient Balance").color(StyleColor.warning);
		}

		put.addInner(new p());
		put.returnAddInner(createFormButton("Deduct from Skill GC")).id("submit").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/confirm").addQuery("playerAccountNumber", playerAccountNumber), query));

		put.addInner(new p());
		put.returnAddInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));

		ModalDocument modal = page.body().returnAddInner(new ModalDocument(DeviceClass.lg));
		modal.id("modal");

		modal.header().bg(StyleColor.warning).addInner(new h4().addInner("Confirm Purchase"));

		modal.header().addInner(new ModalClose("x"));
		modal.body().id("confirm");

		Button purchase = new Button().addInner("Deduct from Skill GC").w(100).color(StyleColor.primary);
		String disable = disableButton(purchase);
		// Uses the same double-post guard as the bingo pad before posting the purchase.
		purchase.onclick(disable + ";" + callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo").addQuery("playerAccountNumber", playerAccountNumber), query));
		modal.footer().returnAddInner(purchase);

		ModalDocument modal1 = page.body().returnAddInner(new ModalDocument(DeviceClass.lg));
		modal1.backdrop_static();
		modal1.keyboard(false);
		modal1.id("success");
		modal1.header().bg(StyleColor.success).addInner(new h4().addInner("Purchase Result"));
		modal1.body().id("successText");
		modal1.footer().addInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));
		modal1.footer().addInner(new p());
		modal1.footer().addInner(createFormHomeButton(posMode));

		page.head().addInner(BootStrapUtils.readyToolTipScript());

		return page;
	}
}
