package com.beldara.copos;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.ui.FormattingUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.ralledor.core.NameObject;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.BootStrapUtils;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.Col;
import org.ralledor.html.bootstrap4.InputCheckbox;
import org.ralledor.html.bootstrap4.InputGroup;
import org.ralledor.html.bootstrap4.InputNumber;
import org.ralledor.html.bootstrap4.InputText;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.ModalClose;
import org.ralledor.html.bootstrap4.ModalHeader;
import org.ralledor.html.bootstrap4.Select;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Display;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.ext.ModalDocument;
import org.ralledor.html.bootstrap4.ext.NameValueContainer;
import org.ralledor.html.bootstrap4.ext.Span;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.elements.TagElement;
import org.ralledor.html.ext.FormQueryBuilder;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.CallBuilder;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.remoting.ModalOption;
import org.ralledor.html.tags.form_get;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.h4;
import org.ralledor.html.tags.input_hidden;
import org.ralledor.html.tags.label;
import org.ralledor.html.tags.option;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.table;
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
import org.ralledor.tracing.Trace;

@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters(value = {  })
@Path("/record")

public class GameRecordController 
{
	private final Service service;
	// maxEntries caps one player's entries per tournament on the entry page. callDelay is the
	// delay passed to js_callWithDelay for the print call.
	int maxEntries = 10000;
	int callDelay = 10;

	@POST
	@Path("/couponTournament/delete")
	@Filters(value = SessionFilter.class)
	@AllowGroups
	public Element doDeleteCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		try (Accessor accessor = service.getConnector().openAccessor(parent)) 
		{
			// Cancels by setting StatusValue instead of deleting the row. The tournament list is
			// then rendered again.
			accessor.executeUpdate(parent, null, "UPDATE CouponTournaments SET StatusValue=? WHERE TournamentID=?",
					EntityStatus.CANCELLED.getValue(), id);
		}
		return viewCouponTournaments(parent, session);
	}

	// Reads both ids at call time, so both elements must already have ids. With ids "winner" and
	// "sequenceNumber" the result is:
	// document.getElementById('sequenceNumber').required=document.getElementById('winner').checked;
	public static String js_toggle_required(TagElement<?> toggler, TagElement<?> target)
	{
		return "document.getElementById('" + target.id() + "').required=document.getElementById('" + toggler.id() + "').checked;";
	}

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
		// Only PINs with Retired NULL are matched. A missing or unknown PIN leaves
		// playerAccountNumber null, and the page then shows just the search form.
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
			// An empty PlayerInfo keeps info non-null when no account was found. It is only shown
			// when an account number exists.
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
		// Enter in the PIN box clicks the submit button, which is looked up by its id.
		pinInput.onkeydown("(function(){if (window.event.keyCode==13){" + HtmlUtils.js_elementStatement(submitButton.id(), "click") + ";}}())");
		group.append(submitButton);

		if (playerAccountNumber != null) 
		{
			form_post form1 = new form_post().action("/record/player/bingo/cashout");
			// The account number and posMode travel as hidden fields so the POST handler can
			// rebuild this page and the back buttons.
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

			// Winner starts checked, and Sequence Number starts required to match. The onchange
			// handler keeps required equal to the checkbox state.
			InputCheckbox winnerInput = new InputCheckbox().name("Winner").checked().style("font-size:2em;").id("winner");

			Span winnerSpan = new Span().ml(2).addInner(new label().addInner("Winner").for_(winnerInput)).text(TextAlign.right);

			keyValueForm.addElements(winnerSpan, winnerInput);
			// The range 1001 to 9999 and the required flag are enforced by the browser form.
			InputNumber sequenceNumberInput = new InputNumber().min(1001).max(9999).required().id("sequenceNumber").name("SequenceNumber").form_control().autofocus();
			sequenceNumberInput.placeholder("4 digit number");
			sequenceNumberInput.value(sequenceNumber);
			keyValueForm.add("Sequence Number", sequenceNumberInput);
			winnerInput.onchange(js_toggle_required(winnerInput, sequenceNumberInput));

			Select deskSelect = new Select().name("DeskNumber").form_control();
			keyValueForm.add("Desk Number", deskSelect);
			// Desk defaults to 1. A deskNumber outside 1 to 4 matches no option, so none is marked
			// selected.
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
		// Rebuilds the GET page for the player's PIN so the result modal sits over the same form.
		// Both error arguments are passed as null.
		GameRecordUserPage page = cashoutBingoGame(parent, session, info.PIN, deskNumber, sequenceNumber, null, null, posMode);
		StringBuilder onload = new StringBuilder();
		new UserPageController.TransactionResult();
		// Taken once so Recorded and CashedOut written below carry the identical timestamp.
		Timestamp nowTs = SqlUtils.now();
		try (Accessor accessor = service.getConnector().openAccessor(parent)) 
		{
			// Takes the oldest unrecorded bingo play of this player by Created, so repeated posts
			// work through pending plays one at a time, first bought first.
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT TOP(1) ID FROM ActivityPlays WHERE ProductTypeValue=? AND Recorded IS NULL AND PlayerAccountNumber=? ORDER BY Created", ProductType.Bingo.getValue(), playerAccountNumber);
			long id = row.getBIGINT("ID");

			// Winner and non-winner differ in CashedOut. A winner play gets Recorded only, while a
			// non-winner play gets Recorded and CashedOut set to the same nowTs.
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
				// The modal show and the print call are only collected here. They run from the
				// body onload set after the try block.
				onload.append(modal.js_option(ModalOption.show) + ";");
				ReceiptPrinter receipt = new ReceiptPrinter(session);
				receipt.printHeader(parent);
				// The receipt shows only a partial PIN.
				String partialPIN = Service.buildPartialPIN(info.PIN);
				receipt.printPlayerInformation(info.firstName, info.lastName, partialPIN);
				receipt.printPlayerAction("Bingo Game Winner");
				// The form marks Sequence Number required while Winner is checked, so a winner
				// post carries a value here.
				receipt.printLeftRight("Sequence Number", sequenceNumber.longValue());
				receipt.printLeftRight("DeskNumber", deskNumber);
				// The receipt transaction id is the ActivityPlays row ID.
				receipt.printCashierTransactionFooter("TXID:" + id, FormattingUtils.formatAsShortLocalDateTime(System.currentTimeMillis(), service.getTimeZone()));
				onload.append(HtmlUtils.js_callWithDelay(callDelay, "window.external.PrintDocument",
						receipt.getClientPrintCommands()) + ";");
			} 
			else 
			{
				// An unchecked Winner box is not sent by the browser, so this is the branch for
				// that case. Sequence Number may be absent here, so it is listed only when
				// present.
				NameValueContainer table = new NameValueContainer(DeviceClass.md, 6);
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
				SqlUtils.updateSingleKeyRow(parent, null, accessor, "ActivityPlays", //
						new NameObject("ID", id), //
						new NameObject("SequenceNumber", sequenceNumber), //
						new NameObject("Recorded", nowTs), //
						new NameObject("CashedOut", nowTs), //
						new NameObject("RecordCashierID", session.getUserInfo().getId()), //
						new NameObject("DeskNumber", deskNumber));
			}
		}
		page.body().onload(onload.toString());
		return page;
	}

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
			// Lists only manual skill tournaments that are active, already started (Start before
			// now) and not yet ended (End at or after now). Entries counts this player's plays for
			// the tournament with ItemCount 0 that are either still unrecorded or already scored.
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
		session.setPurchaseItemState(state);
		// The same state goes into the session and, HTML-escaped, into the hidden "state" input.
		// That input is the query every js_post on this page sends, so each button posts the
		// current state.
		query.value(page.body().returnAddInner(new input_hidden().value(HtmlUtils.toHtmlText(ObjectMapper.writeObjectToString(state))).id("state").name("state")));
		CallBuilder callBuilder = new CallBuilder();

		Item put = left.body().returnAddInner(new Item());
		org.ralledor.html.bootstrap4.Row tr = put.returnAddInner(new org.ralledor.html.bootstrap4.Row()).mt(4);

		// UNDO and CLEAR start disabled.
		tr.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(createEntryPadButton()).color(StyleColor.warning).addInner("UNDO").id("undo").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/undo"), query));
		tr.returnAddInner(new Col(DeviceClass.md, 3));
		tr.returnAddInner(new Col(DeviceClass.md, 3));
		tr.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(createEntryPadButton()).color(StyleColor.warning).addInner("CLEAR").id("clear").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/clear"), query));

		if (error != null) 
		{
			keyValueForm.returnAddInner(new Alert()).addInner(HtmlUtils.toHtmlText(error)).color(StyleColor.warning);
		}
		// insufficient clears if any tournament is affordable and valid sets if any is below the
		// entry cap, each on its own. An affordable but full tournament still clears insufficient.
		// An empty list leaves valid false and shows the no-tournaments alert.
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

			// item.value holds the row's EntryPrice, so a button is disabled when the skill
			// balance is below the entry price. For example, a balance of 500 against a price of
			// 1000 disables it.
			if (state.balance < item.value) 
			{
				button.disabled();
			} 
			else 
			{
				insufficient = false;
			}

			// Entries at or above maxEntries, 10000 by default, disable the tournament button.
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

		if (!valid) 
		{
			keyValueForm.returnAddInner(new Alert()).addInner("No tournaments that can be entered").color(StyleColor.warning);
		} 
		else if (insufficient) 
		{
			keyValueForm.returnAddInner(new Alert()).addInner("Insufficient Balance").color(StyleColor.warning);
		}

		put.addInner(new p());
		// The deduct button also starts disabled.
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
		// The disable script runs before the post in the same click handler.
		purchase.onclick(disable + ";" + callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo").addQuery("playerAccountNumber", playerAccountNumber), query));
		modal.footer().returnAddInner(purchase);

		ModalDocument modal1 = page.body().returnAddInner(new ModalDocument(DeviceClass.lg));
		// A static backdrop and keyboard(false) stop the result modal closing on an outside click
		// or Escape. It has no header close button, so it is left only through the footer buttons.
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
