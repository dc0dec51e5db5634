package com.beldara.copos;
import com.beldara.common.cogas.PlayerDesignation;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.ui.FormControlInputText;
import com.beldara.messaging.pos.PlayerState;
import com.beldara.ui.FormattingUtils;
import org.ralledor.html.attributes.Color;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.BootStrapUtils;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.ClassBuilder;
import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.InputGroup;
import org.ralledor.html.bootstrap4.InputText;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.LinkButton;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.Table;
import org.ralledor.html.bootstrap4.TableHeading;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.ext.CustomCheckBoxControl;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.Content;
import org.ralledor.html.ext.FormQueryBuilder;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.CallBuilder;
import org.ralledor.html.remoting.DocumentResult;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.div;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.h3;
import org.ralledor.html.tags.textarea;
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
import org.ralledor.services.AllowGroups;
import org.ralledor.services.SessionFilter;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.TypeUtils;
import org.ralledor.utils.Utils;

@ContentDecoders({ GzipContentDecoder.class })
@ContentEncoders({ GzipContentEncoder.class })
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({})
@Path("/record")
public class GameRecordController {
	private final Service service;

	// The label is an inline-block h3 with normal line height inside a div whose line height is
	// 5em. This centres one or more wrapped label lines vertically in a fixed 5em-high button.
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

	// POS mode links to the top-level user page, and otherwise the home link stays under /record.
	private LinkButton createFormHomeButton(boolean posMode) {
		if (posMode)
			return createFormLinkButton("Home", StyleColor.dark, "/user/main");
		return createFormLinkButton("Home", StyleColor.dark, "/record/user/main");
	}

	int callDelay = 10;

	// Replaces the five HTML-significant characters in one pass, so an existing "&amp;" becomes
	// "&amp;amp;". The text must not be null, since text.length() is called first.
	private static String escapeHtml(String text) {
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

	PlayerInfo getPlayerInfo(Trace parent, long playerAccountNumber) throws Throwable {
		// The accessor is closed when the lookup returns or throws.
		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			return PlayerInfo.getPlayerInfo(parent, service, accessor, playerAccountNumber);
		}
	}

	@GET
	@Path("/player/account")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public Element playerActions(Trace parent, @StateParam UserSession session,
			@QueryParam("playerAccountNumber") Long playerAccountNumber, @QueryParam("print") boolean print,
			@QueryParam("PINNotFoundError") String PINNotFoundError) throws Throwable {
		PlayerInfo player = null;

		// With no account number a blank PlayerInfo is used, so the page still renders, with empty
		// fields and disabled game buttons.
		if (playerAccountNumber != null) {
			player = getPlayerInfo(parent, playerAccountNumber);
		} else {
			player = new PlayerInfo();
		}

		GameRecordUserPage document = new GameRecordUserPage(parent, service, session, "Player Account");
		SqlUtils.now();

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
			// State and zip are joined with ", " only when both are present. Example: "ST" and
			// "12345" gives "ST, 12345", while zip alone gives "12345".
			StringBuilder sb = new StringBuilder();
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

		// Points shown is the sum of the cashable and non-cashable balances, for example 1200 +
		// 300 shows 1,500.
		long totalCashBalance = player.cashableCashBalance + player.nonCashableCashBalance;

		Element pinBadge = null;
		// When the player has no PIN the badge stays null and the PIN row is empty.
		if (!TypeUtils.isNullOrEmpty((player.PIN))) {
			pinBadge = ((Item) new Item().addInner(player.PIN)).pl(2);
		}

		Item item = new Item();
		item.addInner(pinBadge);
		rightForm.add("PIN", item);
		rightForm.add("Notes",
				((textarea) new textarea().name("Notes").readonly().rows(2).addInner(player.notes)).addClass(new ClassBuilder().w(100).toString()));

		// The checkbox posts its checked state and the account number to /player/status on change.
		// It is rendered disabled, so the label shows the current state but cannot be toggled from
		// this page.
		CustomCheckBoxControl control = new CustomCheckBoxControl(
				player.playerState == PlayerState.Active ? "Active" : "Deactivated", "active");
		control.checkBox().checked(player.playerState == PlayerState.Active);

		control.checkBox().disabled();
		control.label().id("playerStateLabel");

		FormQueryBuilder query = new FormQueryBuilder();
		query.checked(control.checkBox());
		query.add("playerAccountNumber", playerAccountNumber);
		control.checkBox()
				.onchange(new CallBuilder().js_post(new PathAndQuery("/player/status"), query).toString());

		// Without an account there is no status to show, so the row is added with no control.
		if (playerAccountNumber == null)
			control = null;
		rightForm.add("Account Status", control);

		rightForm.add("Points", playerAccountNumber == null ? "" : FormattingUtils.formatThousands(totalCashBalance));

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

		// Only VIP players get the Skill balance row.
		if (player.playerDesignation == PlayerDesignation.VIP) {
			TableRow tr = new TableRow();
			tr.add("Skill", FormattingUtils.formatCash(player.skillBalance), FormattingUtils.formatThousands(player.tournamentEntries),
					FormattingUtils.formatThousands(player.availableSkillsCashouts));
			table.addRow(tr);
		}

		// The error text arrives as a query parameter, so it is escaped before being placed in the
		// alert.
		if (PINNotFoundError != null) {
			((Alert) rightCard.footer().returnAddInner(new Alert())).addInner(escapeHtml(PINNotFoundError)).dismissible()
					.color(StyleColor.warning);
		}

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

		itemRow = (Item) new Item().d_flex().justify_content(Justify.center);
		menuCard.body().addInner(itemRow);
		button2 = (LinkButton) itemRow.returnAddInner(
				createPlayerButton("Home", StyleColor.dark, new PathAndQuery("/record/user/main").toString()));

		button2 = (LinkButton) itemRow.returnAddInner(createPlayerButton("View Transactions", StyleColor.success,
				new PathAndQuery("/record/player/transactions/view").addQuery("playerAccountNumber", playerAccountNumber).toString()));

		itemRow = (Item) new Item().d_flex().justify_content(Justify.center);
		menuCard.body().addInner(itemRow);

		{
			LinkButton purchaseCards = (LinkButton) itemRow.returnAddInner(createPlayerButton("Enter Bingo Game",
					StyleColor.success, new PathAndQuery("/record/player/purchaseBingo")
							.addQuery("PlayerAccountNumber", playerAccountNumber).toString()));
			// Entering a bingo game requires a nonzero bingo balance and no existing bingo
			// entries, so a player holds at most one open entry.
			if (player.bingoBalance == 0 || player.bingoEntries > 0) {
				purchaseCards.disabled();
			}
		}

		{
			LinkButton recordButton = (LinkButton) itemRow.returnAddInner(createPlayerButton("Record Bingo Game", StyleColor.success,
					new PathAndQuery("/record/player/bingo/cashout").addQuery("PIN", player.PIN).toString()));

			// Recording a bingo game needs a loaded account with at least one bingo entry. The
			// link carries the PIN rather than the account number.
			if (playerAccountNumber == null || player.bingoEntries == 0) {
				recordButton.disabled();
			}
		}

		{
			{
				LinkButton enterButton = (LinkButton) itemRow.returnAddInner(createPlayerButton("Enter Skill Tournament",
						StyleColor.success, new PathAndQuery("/record/player/tournament/enter")
								.addQuery("PlayerAccountNumber", playerAccountNumber).toString()));

				enterButton.style(new Style().background_color(Color.rgb(204, 85, 0)));
				// Entering a tournament needs a nonzero skill balance and no existing tournament
				// entries.
				if (player.skillBalance == 0 || player.tournamentEntries > 0) {
					enterButton.disabled();
				}

				// Players whose designation is None can never enter a skill tournament, whatever
				// their balance.
				if (player.playerDesignation == PlayerDesignation.None) {
					enterButton.disabled();
				}
			}

			{
				LinkButton recordButton = (LinkButton) itemRow
						.returnAddInner(createPlayerButton("Record Skill Game", new PathAndQuery("/record/player/account/withdraw2")
								.addQuery("PIN", player.PIN).toString()));
				recordButton.style(new Style().background_color(Color.rgb(204, 85, 0)));

				// Recording a skill game needs a loaded account with at least one tournament
				// entry.
				if (playerAccountNumber == null || player.tournamentEntries == 0) {
					recordButton.disabled();
				}
			}

		}

		document.head().addInner(BootStrapUtils.readyToolTipScript());
		return document;
	}

	@POST
	@Path("/player/account/quick/PIN")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public Element lookupAccountByPIN(Trace parent, @StateParam UserSession session, @QueryParam("PIN") String PIN)
			throws Throwable {
		// Only PINs that are not retired are matched, so a retired PIN reports "PIN not found".
		Row row = SqlUtils.executeQueryOne(parent, service.getConnector(), null,
				"SELECT * FROM PINs WHERE Retired is NULL AND PIN=?", PIN);

		// On a miss the account page is re-rendered empty, with the message shown in the right
		// card footer.
		if (row == null)
			return playerActions(parent, session, null, false, "PIN not found");

		long playerAccountNumber = row.getBIGINT("PlayerAccountNumber");

		return playerActions(parent, session, playerAccountNumber, false, null);
	}

	@POST
	@Path("/player/status")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public DocumentResult changeStatus(Trace parent, @StateParam UserSession session,
			@QueryParam("playerAccountNumber") long playerAccountNumber, @QueryParam("active") boolean active)
			throws Throwable {
		DocumentResult result = new DocumentResult();

		// Unchecking the box stores Inactive, never Banned, so this endpoint cannot ban a player.
		PlayerState state = active ? PlayerState.Active : PlayerState.Inactive;
		SqlUtils.executeUpdate(parent, service.getConnector(), null,
				"UPDATE Players SET PlayerStateValue=? WHERE AccountNumber=?", state.getValue(), playerAccountNumber);

		// The label id "playerStateLabel" is the one playerActions assigns to the status checkbox
		// label, so the text updates without a page reload.
		if (active)
			result.setHtml("playerStateLabel", "Active");
		else
			result.setHtml("playerStateLabel", "Deactivated");
		return result;
	}

	@GET
	@Path("/player/PIN/lookup")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public Element lookupPIN(Trace parent, @StateParam UserSession session) throws Throwable {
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

		// Every keyup posts the full current field value, so results follow each keystroke.
		name.onkeyup(new CallBuilder().js_post(new PathAndQuery("/record/player/PIN/lookup"), query));

		TableHeading th = new TableHeading();

		th.add("First Name", "Last Name", "Address", "City", "State", "Status", "");

		Table table = new Table(th);
		table.text(StyleColor.dark);

		card.body().addInner(table);

		// The search endpoint replaces the contents of the element with this id, so the id must
		// match the one used in setHtml.
		table.tbody().id("tableBody");

		return document;
	}

	@POST
	@Path("/player/PIN/lookup")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public DocumentResult searchAccountPIN(Trace parent, @StateParam UserSession session,
			@QueryParam("PIN") String PIN) throws Throwable {
		DocumentResult documentResult = new DocumentResult();

		// The typed PIN fragment is matched anywhere in the PIN, so partial entry already finds
		// candidates.
		String PINPattern = "%" + PIN + "%";

		// The query asks for maxResults + 1 rows, and only the first 8 are turned into table rows.
		int maxResults = 8;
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
			// Active players get a Select link. Banned players get no link and a warning
			// background. Any other state keeps the link but is also highlighted as a warning.
			if (playerState == PlayerState.Active) {
				LinkButton button = (LinkButton) new LinkButton(
						new PathAndQuery("/record/player/account").addQuery("playerAccountNumber", playerAccountNumber).toString()).addInner("Select")
								.color(StyleColor.success).deviceClass(DeviceClass.sm);
				tr.add(((Item) new Item().text(TextAlign.right)).addInner(button));

			} else if (playerState == PlayerState.Banned) {
				tr.add("");
				tr.bg(StyleColor.warning);
			} else {
				LinkButton button = (LinkButton) new LinkButton(
						new PathAndQuery("/record/player/account").addQuery("playerAccountNumber", playerAccountNumber).toString()).addInner("Select")
								.color(StyleColor.success).deviceClass(DeviceClass.sm);
				tr.add(((Item) new Item().text(TextAlign.right)).addInner(button));

				tr.bg(StyleColor.warning);
			}
			content.addInner(tr);
		}
		documentResult.setHtml("tableBody", content);
		return documentResult;
	}

	@GET
	@Path("/player/account/lookup")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public Element lookupAccount(Trace parent, @StateParam UserSession session) throws Throwable {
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

		name.onkeyup(new CallBuilder().js_post(new PathAndQuery("/record/player/account/lookup/name"), query));

		TableHeading th = new TableHeading();

		th.add("First Name", "Last Name", "Address", "City", "State", "Status", "State", "");

		Table table = new Table(th);
		table.text(StyleColor.dark);

		card.body().addInner(table);

		// Filled by searchAccount through setHtml("tableBody", ...), so the id must stay in step
		// with that call.
		table.tbody().id("tableBody");

		return document;
	}

	@POST
	@Path("/player/account/lookup/name")
	@Filters({ SessionFilter.class })
	@AllowGroups
	public DocumentResult searchAccount(Trace parent, @StateParam UserSession session,
			@QueryParam("name") String name) throws Throwable {
		DocumentResult documentResult = new DocumentResult();

		// A missing name parameter also returns an empty result and leaves the table unchanged.
		if (name == null)
			return documentResult;
		// Commas count as word separators, so "Lee, Ann" and "Lee Ann" are both split into two
		// search words.
		name = name.replace(',', ' ');
		name = name.trim();
		// A blank or comma-only entry returns a result that changes nothing, so the table keeps
		// its previous rows.
		if (name.length() < 1)
			return documentResult;

		String[] parts = Utils.split(name, ' ');

		// The first word is wrapped in wildcards for a substring match. With one word it is tried
		// against first name, last name and PIN. With two words the first matches FirstName and
		// the second matches LastName. Any further words are ignored. Example: "ann lee" gives
		// FirstName LIKE '%ann%' AND LastName LIKE '%lee%'.
		String firstName = "%" + parts[0] + "%";
		String lastName = "";
		if (parts.length > 1)
			lastName = "%" + parts[1] + "%";
		else
			lastName = firstName;

		// The query asks for one row more than is shown, and only the first maxResults (8) rows
		// are rendered.
		int maxResults = 8;
		RowSet rowSet = null;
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
			// Same per-state rule as the PIN search: only Banned rows lose the Select link, and
			// every non-Active row is highlighted.
			if (playerState == PlayerState.Active) {
				LinkButton button = (LinkButton) new LinkButton(
						new PathAndQuery("/record/player/account").addQuery("playerAccountNumber", playerAccountNumber).toString()).addInner("Select")
								.color(StyleColor.success).deviceClass(DeviceClass.sm);
				tr.add(((Item) new Item().text(TextAlign.right)).addInner(button));

			} else if (playerState == PlayerState.Banned) {
				tr.add("");
				tr.bg(StyleColor.warning);
			} else {
				LinkButton button = (LinkButton) new LinkButton(
						new PathAndQuery("/record/player/account").addQuery("playerAccountNumber", playerAccountNumber).toString()).addInner("Select")
								.color(StyleColor.success).deviceClass(DeviceClass.sm);
				tr.add(((Item) new Item().text(TextAlign.right)).addInner(button));

				tr.bg(StyleColor.warning);
			}
			content.addInner(tr);
		}
		documentResult.setHtml("tableBody", content);
		return documentResult;
	}

}
