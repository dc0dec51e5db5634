package com.beldara.copos;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.ui.FormControlInputNumber;
import com.beldara.ui.FormattingUtils;

import java.sql.Timestamp;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.ClassBuilder;
import org.ralledor.html.bootstrap4.InputGroup;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.ModalCloseButton;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.ext.ModalDocument;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.enums.autocomplete;
import org.ralledor.html.ext.Content;
import org.ralledor.html.ext.Head;
import org.ralledor.html.remoting.DocumentResult;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.remoting.ModalOption;
import org.ralledor.html.tags.br;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.h4;
import org.ralledor.html.tags.h5;
import org.ralledor.html.tags.input_number;
import org.ralledor.html.tags.input_text;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.td;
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
import org.ralledor.tracing.Trace;

@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({})
@Path("/record")
public class GameRecordController
{
  private final Service service;

  void showPlayerInfo(Head head, KeyValueForm keyValueForm, PlayerInfo info, boolean includePIN)
  {
    keyValueForm.add("First Name", info.firstName);
    keyValueForm.add("Last Name", info.lastName);
    // Formatted with thousands grouping, unlike the bingo and skill balances, which use cash
    // formatting.
    keyValueForm.add("Point Balance", FormattingUtils.formatThousands(info.cashableCashBalance));

    // The PIN element is always built but added to the form only when includePIN is true.
    Element pinBadge = new Item().addInner(info.PIN);
    if (includePIN)
      keyValueForm.add("PIN", pinBadge);
  }

  void showBingoPlayerInfo(Head head, KeyValueForm keyValueForm, PlayerInfo info, boolean includePIN)
  {
    keyValueForm.add("First Name", info.firstName);
    keyValueForm.add("Last Name", info.lastName);
    keyValueForm.add("Bingo GC Balance", FormattingUtils.formatCash(info.bingoBalance));

    Element pinBadge = new Item().addInner(info.PIN);
    if (includePIN)
      keyValueForm.add("PIN", pinBadge);
  }

  void showSkillPlayerInfo(Head head, KeyValueForm keyValueForm, PlayerInfo info, boolean includePIN)
  {
    keyValueForm.add("First Name", info.firstName);
    keyValueForm.add("Last Name", info.lastName);
    keyValueForm.add("Skill GC Balance", FormattingUtils.formatCash(info.skillBalance));

    Element pinBadge = new Item().addInner(info.PIN);
    if (includePIN)
      keyValueForm.add("PIN", pinBadge);
  }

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
    // Accepts 0 through 999999999, at most nine digits. The value reaches the POST handler as
    // text.
    keyValueForm.add("PIN", new FormControlInputNumber().name("PIN").min(0).max(999999999).required().autofocus());
    keyValueForm.addSpace();
    card.body().addInner(createFormSubmitButton("LOGOUT PIN"));
    card.body().addInner(new p());
    card.body().addInner(createFormHomeButton(false));

    // The alert is added after the spacer, so it renders beneath the PIN field. The error text
    // comes straight from the query parameter.
    if (error != null)
      keyValueForm.add(null, new Alert().addInner(error).color(StyleColor.danger).dismissible());
    return page;
  }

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
      // Closes every open session carrying this PIN, with one shared timestamp and the current
      // cashier. Rows that already have Closed set are left alone, so repeating the logout updates
      // nothing.
      int updated = accessor.executeUpdate(parent, null, "UPDATE Sessions SET Closed=?,CloseCashierID=? WHERE PIN=? AND Closed IS NULL", nowTs, session.getUserInfo().getId(), PIN);

      // Zero updated rows is not an error. It means no open session used the PIN, which is
      // reported as informational.
      if (updated > 0)
        card.body().addInner(new Alert().color(StyleColor.success).addInner("PIN is now logged out and can be used to login again."));
      else
        card.body().addInner(new Alert().color(StyleColor.info).addInner("PIN is not logged in and can be used to login"));
    }

    card.body().addInner(createFormHomeButton(false));

    return page;
  }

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
    // new-password autocomplete discourages the browser from filling the field with a saved
    // password.
    keyValueForm.add("PIN", new FormControlInputNumber().name("PIN").min(0).max(999999999).required()
        .autofocus().autocomplete(autocomplete.new_password));
    keyValueForm.addSpace();
    card.body().addInner(createFormSubmitButton("Lookup Player"));
    card.body().addInner(new p());
    card.body().addInner(createFormHomeButton(false));

    if (error != null)
      keyValueForm.add(null, new Alert().addInner(error).color(StyleColor.danger).dismissible());
    return page;
  }

  @POST
  @Path("/player/account/lookup/PIN")
  @Filters(SessionFilter.class)
  @AllowGroups()
  public Element dolookupAccountPIN(Trace parent, @StateParam UserSession session, @QueryParam("PIN") String PIN) throws Throwable
  {
    // PINs with Retired set are excluded, so a retired PIN gets the same "not a valid PIN" message
    // as an unknown one.
    Row row = SqlUtils.executeQueryOne(parent, service.getConnector(), null, "SELECT * FROM PINs WHERE Retired is NULL AND PIN=?", PIN);
    if (row == null)
      return lookupAccountPIN(parent, session, PIN + " is not a valid PIN.");
    long playerAccountNumber = row.getBIGINT("PlayerAccountNumber");
    return playerActions(parent, session, playerAccountNumber, false, null);
  }

  // Holds the amounts counted for one transaction: one counter per bill and coin, a lump sum, and
  // the entry order used for undo.
  static class TransactionState
  {
    public long cashableBalance;
    public long b100;
    public long b50;
    public long b20;
    public long b10;
    public long b5;
    public long b2;
    public long b1;
    public long c25;
    public long c10;
    public long c5;
    public long c1;
    public long all;
    public long tournamentID;
    public Long pointsPerTournamentEntry;
    public String tournamentName;
    /**
     * Starts empty rather than null, so add2 and undo can read its length without a check.
     */
    public long[] stack = new long[0];

    public TransactionState()
    {
    }

    public long getTotal()
    {
      // Total in cents: coin counters count cents and bill counters count dollars, so bills are
      // scaled by 100, and any lump sum in all is added on top. For example, b20=1, b5=2, c25=3
      // and all=0 gives (20+10)*100 + 75 = 3075.
      return c25 * 25 + c10 * 10 + c5 * 5 + c1 + (b1 + b2 * 2 + b5 * 5 + b10 * 10 + b20 * 20 + b50 * 50 + b100 * 100) * 100 + all;
    }

    /**
     * Replaces any counted bills and coins with a single lump sum. The stack is emptied too, so a
     * later undo cannot bring back entries made before this call.
     */
    public void all(long amount)
    {
      clear();
      this.all = amount;
    }

    /**
     * Records one bill or coin by its value in cents, such as 2000 for a twenty or 25 for a
     * quarter. The lump sum in all is always reset first, even when the amount matches no
     * denomination. An unmatched amount then returns without touching any counter or the stack.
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

      // Only matched denominations reach this point. The stack therefore holds the amounts in
      // entry order, and undo always finds a counter to decrement.
      int length = stack.length;
      long[] old = stack;
      stack = new long[length + 1];
      System.arraycopy(old, 0, stack, 0, length);
      stack[length] = amount;
    }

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
     * Removes the most recent entry and decrements its counter. An empty stack is a no-op. The
     * lump sum in all is never restored, because add2 zeroed it and all() empties the stack.
     */
    public void undo()
    {
      int length = stack.length;
      if (length > 0)
      {
        long amount = stack[length - 1];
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

  private Button createEntryPadButton()
  {
    return new Button().col(DeviceClass.lg).size(org.ralledor.html.bootstrap4.classes.Size.lg);
  }

  private void displayState(Content content, long count, long denomination)
  {
    // Counts of zero or below produce no line. For example, count 3 with denomination 2000 prints
    // "3 x" then the formatted 2000 and 6000.
    if (count > 0)
    {
      long amount = count * denomination;
      content.addInner(count + " x " + FormattingUtils.formatCash(denomination) + " = " + FormattingUtils.formatCash(amount));
      content.addInner(new br());
    }
  }

  private void updateButton(DocumentResult result, String id, long cashDrawerLeftOver, long balanceLeftOver, long currency)
  {
    // The button is disabled when either the drawer or the remaining balance cannot cover one unit
    // of this denomination. It is enabled only when both are at least the denomination's value.
    boolean disabled = cashDrawerLeftOver < currency || balanceLeftOver < currency;

    // The CSS class and the disabled property are set together. One controls how the button looks
    // and the other stops it from being clicked.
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

  private void updatePurchaseButton(DocumentResult result, String id, long available, long currency)
  {
    // Disabled only when the denomination is larger than what is available. Equal amounts stay
    // enabled.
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

  // With only a drawer amount given, that amount serves as both limits, so the drawer alone
  // decides.
  private void updateButton(DocumentResult result, String id, long cashDrawerLeftOver, long currency)
  {
    updateButton(result, id, cashDrawerLeftOver, cashDrawerLeftOver, currency);
  }

  private ModalDocument buildPageErrorModal(String errorText) throws Throwable
  {
    // All page modals share the id "pageModal". An HTML id should be unique, so a page should hold
    // only one of them at a time.
    ModalDocument modal = new ModalDocument();
    modal.id("pageModal");
    modal.header().bg(StyleColor.danger).addInner(new h4().addInner("Error"));
    modal.body().addInner(errorText);
    modal.footer().returnAddInner(new Button()).addInner("Close").w(100).color(StyleColor.dark).onclick(modal.js_option(ModalOption.hide));
    return modal;
  }

  private ModalDocument buildPageModal(String title) throws Throwable
  {
    ModalDocument modal = new ModalDocument();
    modal.id("pageModal");
    modal.header().bg(StyleColor.warning).addInner(new h4().addInner(title));
    return modal;
  }

  private ModalDocument buildClosePageModal(String title) throws Throwable
  {
    ModalDocument modal = new ModalDocument();
    modal.id("pageModal");
    modal.footer().returnAddInner(new Button()).addInner("Close").w(100).color(StyleColor.dark).onclick(modal.js_option(ModalOption.hide));
    return modal;
  }

  private ModalDocument buildInputModal(String title, String name, String value, String placeHolder, String action)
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

  private ModalDocument buildInputDayOffsetModal(String title, String name, long value, String placeHolder, String action)
  {
    ModalDocument dialog = new ModalDocument(DeviceClass.lg);
    dialog.header().bg(StyleColor.info).text(StyleColor.light).addInner(new h5().addInner(title));

    form_post form = dialog.body().returnAddInner(new form_post()).action(action);
    InputGroup group = new InputGroup();
    form.returnAddInner(group);

    // Each press of the spinner moves the value by 30.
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

    group.addInner(new input_number().step(1).<input_number>form(form.id()).name(name).value(value).addClass("form-control").placeholder(placeHolder));
    group.append(new Item().addInner(new SubmitButton("SAVE").mr(2).color(StyleColor.success).form(form.id()).addInner(new ModalCloseButton("CANCEL"))));
    return dialog;
  }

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

  td tableDateTimeItem(long dateTime)
  {
    // data-sort carries the raw value so that table sorting uses the number rather than the
    // formatted local text.
    return new td().attr("data-sort", dateTime).addInner(new Item().text(TextAlign.left).addInner(FormattingUtils.formatAsShortLocalDateTime(dateTime, service.getTimeZone())));
  }

  td tableDateTimeItem(String dateTime)
  {
    // Here the string itself is the sort key, so it sorts correctly only if its text order matches
    // time order.
    return new td().attr("data-sort", dateTime).addInner(new Item().text(TextAlign.left).addInner(dateTime));
  }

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
}
