package com.beldara.copos;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.ui.FormattingUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.ralledor.core.NameObject;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.BootStrapUtils;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.Col;
import org.ralledor.html.bootstrap4.InputGroup;
import org.ralledor.html.bootstrap4.InputNumber;
import org.ralledor.html.bootstrap4.InputText;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.ModalClose;
import org.ralledor.html.bootstrap4.Select;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.ext.ModalDocument;
import org.ralledor.html.bootstrap4.ext.NameValueContainer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.FormQueryBuilder;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.CallBuilder;
import org.ralledor.html.remoting.DocumentResult;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.remoting.ModalOption;
import org.ralledor.html.tags.form_get;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.h4;
import org.ralledor.html.tags.input_hidden;
import org.ralledor.html.tags.option;
import org.ralledor.html.tags.p;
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

@Path("/record")
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@ContentEncoders(GzipContentEncoder.class)
@ContentDecoders(GzipContentDecoder.class)
@Filters({})
public class GameRecordController
{
    private final Service service;

    // This is the delay handed to HtmlUtils.js_callWithDelay before the receipt print call runs.
    int callDelay = 10;
    
    @GET
    @Path("/player/account/withdraw2")
    @Filters(SessionFilter.class)
    @AllowGroups
    public GameRecordUserPage withdraw2PlayerAccount(Trace parent, @StateParam UserSession session, @QueryParam("PIN") String PIN, @QueryParam("GameTypeID") Long gameID, @QueryParam("Score") Integer score, @QueryParam("PINNotFoundError") String PINNotFoundError, @QueryParam("Error") String error, @QueryParam("posMode") boolean posMode) throws Throwable
    {
        // This stays null unless the PIN matches a row that is not retired. Everything
        // account-specific below depends on that.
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
            info = getPlayerInfo(parent, playerAccountNumber);
        else
            info = new PlayerInfo();

        GameRecordUserPage page = new GameRecordUserPage(parent, service, session, "Player Account");

        Item container = page.body().returnAddInner(new Item());
        container.d_flex().justify_content(Justify.center);

        CardDocument leftCard = createCardDocument("RECORD SKILL GAME", 32);
        container.addInner(leftCard);

        form_get PINform = new form_get();
        PINform.action("/player/account/withdraw2");
        leftCard.body().addInner(PINform);

        InputGroup group = PINform.returnAddInner(new InputGroup()).w(100).p(1);

        group.prepend("PIN");

        InputText inputText = group.returnAddInner(new InputText().form_control().name("PIN"));
        if (PIN != null)
            inputText.value(PIN);
        else
            inputText.autofocus();

        SubmitButton button = new SubmitButton("&#x1F50D;").color(StyleColor.info).text(StyleColor.light);
        // Pressing Enter in the PIN box clicks the search button.
        inputText.onkeydown("(function(){if (window.event.keyCode==13){" + HtmlUtils.js_elementStatement(button.id(), "click") + ";}}())");
        group.append(button);

        form_post form = new form_post().action("/record/player/account/withdraw2");

        // posMode travels in a hidden field so the POST handler can re-render in the same mode.
        form.addInner(new input_hidden().name("posMode").value(posMode));

        if (playerAccountNumber != null)
        {
            form.addInner(new input_hidden().name("PlayerAccountNumber").value(playerAccountNumber));
            leftCard.body().addInner(form);

            KeyValueForm leftForm = new KeyValueForm();
            form.addInner(leftForm);

            showSkillPlayerInfo(page.head(), leftForm, info, false);

            if (error != null)
            {
                Alert alert = leftForm.returnAddInner(new Alert());
                alert.addInner(HtmlUtils.toHtmlText(error));
                alert.color(StyleColor.warning);
            }

            Timestamp nowTs = SqlUtils.now();

            try (Accessor accessor = service.getConnector().openAccessor(parent))
            {
                // This lists up to 100 unrecorded skill plays for this player whose tournament is
                // active, oldest first.
                RowSet rowSet = SqlUtils.executeQuery(parent, accessor, null, "SELECT TOP(100) * FROM ActivityPlays JOIN CouponTournaments ON CouponTournaments.TournamentID=ActivityPlays.GameID AND CouponTournaments.StatusValue=? WHERE PlayerAccountNumber=? AND ProductTypeValue=? AND Recorded IS NULL ORDER BY Created", EntityStatus.ACTIVE.getValue(), playerAccountNumber, ProductType.Skills.getValue());

                if (rowSet.size() > 0)
                {
                    Select gameSelect = new Select().name("GameTypeID").form_control();

                    FormQueryBuilder query = new FormQueryBuilder();

                    query.selected("GameTypeID", gameSelect);

                    leftForm.add("Game Type", gameSelect);

                    // Only the first play of each tournament becomes an option. Because rows are
                    // ordered by Created, that is the oldest unrecorded play per tournament.
                    HashSet<Long> tournaments = new HashSet<Long>();

                    for (int i = 0; i < rowSet.size(); i++)
                    {
                        Row row = rowSet.getRow(i);

                        long skillGameID = row.getBIGINT("ID");

                        long tournamentID = row.getBIGINT("GameID");

                        if (!tournaments.contains(tournamentID))
                        {
                            tournaments.add(tournamentID);

                            option option = new option();

                            option.value(skillGameID);

                            option.addInner(row.getVARCHAR("Name"));

                            // Without a GameTypeID, the first listed game is preselected. The
                            // score input is only added for the selected game.
                            if (gameID == null)
                                gameID = skillGameID;

                            // gameID cannot be null here because of the default above, so unboxing
                            // it for the comparison does not throw.
                            if (gameID == skillGameID)
                            {
                                option.selected(true);

                                int minimum = row.getINTEGER("MinimumScore");

                                InputNumber scoreInput = new InputNumber().required().name("Score").form_control().placeholder("Minimum score to win is " + minimum);
                                // score may be null on a first visit. The minimum only appears as
                                // placeholder text and is not enforced as a bound here.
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
                    form.addInner(new Alert().addInner("No active tournaments").color(StyleColor.warning));

                    // When no play is in an active tournament, every skill play of this player
                    // gets Recorded set to now and RecordCashierID set to the current cashier.
                    // This runs while the page is being rendered by a GET.
                    accessor.executeUpdate(parent, null, "UPDATE ActivityPlays SET Recorded=?,RecordCashierID=? WHERE ProductTypeValue=? AND PlayerAccountNumber=?", nowTs, session.getUserInfo().getId(), ProductType.Skills.getValue(), playerAccountNumber);
                }
            }
        }
        else if (PIN != null)
        {
            leftCard.body().addInner(new Alert().addInner("PIN Not Found").dismissible().color(StyleColor.warning));
        }

        // The back button is only offered once an account has been resolved.
        if (playerAccountNumber != null)
        {
            form.addInner(new p());

            form.returnAddInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));
        }

        page.head().addInner(BootStrapUtils.readyToolTipScript());

        return page;
    }

    @POST
    @Path("/player/account/withdraw2/checkGame")
    @Filters(SessionFilter.class)
    @AllowGroups
    public DocumentResult withdraw2PlayerAccountCheck(Trace parent, @StateParam UserSession session, @QueryParam("GameTypeID") long gameTypeID) throws Throwable
    {
        DocumentResult result = new DocumentResult();

        // The result replaces the element with id Score, the wrapper built in
        // withdraw2PlayerAccount, with an input whose min is the game's minimum. A missing game
        // makes row null and the next line throws.
        Row row = SqlUtils.executeQueryOne(parent, service.getConnector(), null, "SELECT * FROM SkillGames WHERE SkillGameID=?", gameTypeID);

        int minimum = row.getINTEGER("MinimumScore");

        InputNumber scoreInput = new InputNumber().min(minimum).required().name("Score").form_control();

        result.setHtml("Score", scoreInput);

        return result;
    }

    @POST
    @Path("/player/account/withdraw2")
    @Filters(SessionFilter.class)
    @AllowGroups
    public Element doWithdraw2PlayerAccount(Trace parent, @StateParam UserSession session, @QueryParam("PlayerAccountNumber") long playerAccountNumber, @QueryParam("GameTypeID") long gameID, @QueryParam("Score") int score, @QueryParam("posMode") boolean posMode) throws Throwable
    {
        PlayerInfo info = getPlayerInfo(parent, playerAccountNumber);

        // The entry page is rebuilt from the account's PIN before the transaction runs, so it
        // reflects the plays as they were before this recording. The success modal is layered on
        // top of it.
        GameRecordUserPage page = withdraw2PlayerAccount(parent, session, info.PIN, gameID, score, null, null, posMode);

        new UserPageController.TransactionResult();

        Timestamp nowTs = SqlUtils.now();

        // commit is only reached after the update, the modal and the receipt have all been built.
        // An exception anywhere earlier leaves the transaction uncommitted.
        try (Accessor accessor = service.getConnector().openAccessor(parent); Transaction cashDrawerTransaction = accessor.beginTransaction("PurchasePoints"))
        {
            // gameID is an ActivityPlays ID, because the option values in withdraw2PlayerAccount
            // are play IDs. The tournament is reached through the join on GameID.
            Row gameRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT TournamentID,CouponTournaments.SequenceNumber,MinimumScore,CouponTournaments.Name,CouponTournaments.[End] FROM ActivityPlays JOIN CouponTournaments ON CouponTournaments.TournamentID=ActivityPlays.GameID WHERE ID=?", gameID);

            long tournamentID = gameRow.getBIGINT("TournamentID");

            // The stored counter is offset by 1001 before use, so a SequenceNumber of 0 prints as
            // 1001 and 5 prints as 1006. The increment below makes the next recording in this
            // tournament one higher.
            int sequenceNumber = gameRow.getINTEGER("SequenceNumber") + 1001;

            String tournamentName = gameRow.getVARCHAR("Name");

            Timestamp endTs = gameRow.getTIMESTAMP("End");

            String tournamentEnd = FormattingUtils.formatAsShortLocalDateTime(endTs, service.getTimeZone());

            accessor.executeQuery(parent, null, "UPDATE CouponTournaments SET SequenceNumber=SequenceNumber+1 WHERE TournamentID=?", tournamentID);

            int minimum = gameRow.getINTEGER("MinimumScore");

            // The value is either true or null, never false. With a minimum of 500, a score of 499
            // stores true and a score of 500 stores null.
            Boolean scoreBelowMinimum = score < minimum ? Boolean.valueOf(true) : null;

            // This picks the player's oldest unrecorded skill play by Created, without using
            // gameID. If the player has none, row is null and the next line throws before commit.
            Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT TOP(1) ID FROM ActivityPlays WHERE ProductTypeValue=? AND Recorded IS NULL AND PlayerAccountNumber=? ORDER BY Created", ProductType.Skills.getValue(), playerAccountNumber);

            long id = row.getBIGINT("ID");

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

            modal.backdrop_static();

            modal.header().bg(StyleColor.success).addInner(new h4().addInner("Skill Game Recorded"));

            modal.body().addInner(table);

            modal.backdrop_static();

            modal.footer().addInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));

            modal.footer().addInner(new p());

            modal.footer().addInner(createFormHomeButton(posMode));

            page.body().addInner(modal);

            StringBuilder onload = new StringBuilder();
            // On load the success modal is shown first, and the print command follows after
            // callDelay.
            onload.append(modal.js_option(ModalOption.show) + ";");

            ReceiptPrinter printer = new ReceiptPrinter(session);
            printer.printHeader(parent);
            // The receipt only carries the partial PIN built by Service.buildPartialPIN, not the
            // full PIN.
            String partialPIN = Service.buildPartialPIN(info.PIN);
            printer.printPlayerInformation(info.firstName, info.lastName, partialPIN);
            printer.printPlayerAction("Skill Game Record");
            printer.printLeftRight("Tournament", tournamentName);
            printer.printLeftRight("End Time", tournamentEnd);
            printer.printLeftRight("Sequence Number", sequenceNumber);
            printer.printLeftRight("Score", FormattingUtils.formatThousands(score));
            // The TXID is the ID of the ActivityPlays row that was just recorded.
            printer.printCashierTransactionFooter("TXID:" + id, FormattingUtils.formatAsShortLocalDateTime(System.currentTimeMillis(), service.getTimeZone()));

            // The print commands are passed to window.external.PrintDocument, which the hosting
            // client provides.
            onload.append(HtmlUtils.js_callWithDelay(callDelay, "window.external.PrintDocument", printer.getClientPrintCommands()) + ";");

            page.body().onload(onload.toString());

            cashDrawerTransaction.commit();
        }

        return page;
    }

    // Returns a script statement that disables the given button.
    String disableButton(Button button)
    {
        // This is a jQuery statement that selects the button by its id.
        return "$('#" + button.id() + "').attr('disabled',true)";
    }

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
                PurchaseItem item = new PurchaseItem(row.getBIGINT("BingoGameID"), row.getVARCHAR("Name"), row.getBIGINT("Points"));
                items.add(item);
            }
        }

        // The purchase state holds the active bingo items, the player's bingo balance and the
        // product type. It is kept in the session and also echoed into the page.
        PurchaseItemState state = new PurchaseItemState(items, info.bingoBalance, ProductType.Bingo);

        session.setPurchaseItemState(state);

        // The state is written as JSON, escaped as HTML text, into the hidden input "state". query
        // includes it with every remote post below.
        query.value(page.body().returnAddInner(new input_hidden().value(HtmlUtils.toHtmlText(ObjectMapper.writeObjectToString(state))).id("state").name("state")));

        CallBuilder callBuilder = new CallBuilder();

        Item leftItem = leftCard.body().returnAddInner(new Item());

        org.ralledor.html.bootstrap4.Row row = leftItem.returnAddInner(new org.ralledor.html.bootstrap4.Row()).mt(4);
        // UNDO and CLEAR start disabled.
        row.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(createEntryPadButton()).color(StyleColor.warning).addInner("UNDO").id("undo").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/undo"), query));
        row.returnAddInner(new Col(DeviceClass.md, 3));
        row.returnAddInner(new Col(DeviceClass.md, 3));
        row.returnAddInner(new Col(DeviceClass.md, 3)).returnAddInner(createEntryPadButton()).color(StyleColor.warning).addInner("CLEAR").id("clear").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/clear"), query));

        // This stays true only if every item costs more than the balance. That includes the case
        // of no active bingo games, which also shows the alert.
        boolean insufficientFunds = true;

        for (int i = 0; i < state.items.size(); i++)
        {
            PurchaseItem item = state.items.get(i);
            row = leftItem.returnAddInner(new org.ralledor.html.bootstrap4.Row()).mt(4);
            Button button = createEntryPadButton().color(StyleColor.primary).addInner(item.name).id("item" + item.id).onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/add").addQuery("id", item.id), query));

            // A balance equal to the item's value still leaves the button enabled.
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

        // The deduct button starts disabled, and its click posts to the confirm endpoint.
        leftItem.returnAddInner(createFormButton("Deduct from Bingo GC")).id("submit").disabled().onclick(callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo/confirm").addQuery("playerAccountNumber", playerAccountNumber), query));

        leftItem.addInner(new p());

        leftItem.returnAddInner(createFormBackToPlayerAccountButton(playerAccountNumber, posMode));

        ModalDocument modal = page.body().returnAddInner(new ModalDocument(DeviceClass.lg));

        modal.id("modal");

        modal.header().bg(StyleColor.warning).addInner(new h4().addInner("Confirm Purchase"));

        modal.header().addInner(new ModalClose("x"));

        // The confirm body is reached by its id "confirm".
        modal.body().id("confirm");

        Button button = new Button().addInner("Deduct from Bingo GC").w(100).color(StyleColor.primary);

        String disable = disableButton(button);

        // The button is disabled before posting so a second click cannot send a second deduction
        // while the first is still pending.
        button.onclick(disable + ";" + callBuilder.js_post(new PathAndQuery("/record/player/purchaseBingo").addQuery("playerAccountNumber", playerAccountNumber), query));

        modal.footer().returnAddInner(button);

        ModalDocument modal1 = page.body().returnAddInner(new ModalDocument(DeviceClass.lg));

        // With a static backdrop and no keyboard close, the result modal can only be left through
        // its footer buttons.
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
