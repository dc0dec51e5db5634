package com.beldara.copos;

import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.common.ui.FormControlInputText;
import com.beldara.ui.FormattingUtils;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import org.ralledor.core.NameObject;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.InputCheckbox;
import org.ralledor.html.bootstrap4.InputNumber;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.Select;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.bootstrap4.ext.DateTimeRangeLocale;
import org.ralledor.html.bootstrap4.ext.DateTimeRangePicker;
import org.ralledor.html.bootstrap4.ext.DateTimeRangePickerEvents;
import org.ralledor.html.bootstrap4.ext.DateTimeRangePickerOptions;
import org.ralledor.html.bootstrap4.ext.ModalDocument;
import org.ralledor.html.bootstrap4.ext.NameValueContainer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.FormElement;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.Head;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.DocumentInputs;
import org.ralledor.html.remoting.DocumentResult;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.remoting.ModalOption;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.option;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.table;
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
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.TypeUtils;

@ContentDecoders({ GzipContentDecoder.class })
@ContentEncoders({ GzipContentEncoder.class })
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({})
@Path("/record")
public class GameRecordController
{

    private final Service service;

    // Delay handed to js_returnFunctionWithDelay before the receipt print call runs.
    int callDelay = 10;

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
        // The form carries id and account number so the VOID button posts the same values to
        // doVoidTransaction.
        DocumentResult result = new DocumentResult();
        DocumentInputs form = new DocumentInputs();
        form.add("id", id);
        form.add("playerAccountNumber", playerAccountNumber);
        try (Accessor accessor = service.getConnector().openAccessor(parent))
        {
            PlayerInfo info = PlayerInfo.getPlayerInfo(parent, service, accessor, playerAccountNumber);
            // This lookup filters by id only; doVoidTransaction checks type and account again.
            Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM PlayerTransactions WHERE id=?", id);
            long points = row.getBIGINT("CashableCash");
            long amount = points;
            ModalDocument modal = buildPageModal("VOID PURCHASE");

            NameValueContainer table = modal.body().returnAddInner(new NameValueContainer(DeviceClass.md, 6));

            add(table, info.firstName, info.lastName, info.PIN);

            table.add("PTX", id);
            // Shows CashableCash, the same amount that the void credits back.
            table.add("Void Purchase Amount", FormattingUtils.formatCash(amount));

            Long managerID = null;

            Button button = new Button("VOID").color(StyleColor.success).w(100);
            modal.footer().addInner(button);

            String script = form.js_post("/record/player/account/voidTransaction");
            // The modal is hidden before the post, so the button cannot be clicked again from this
            // modal.
            button.onclick(modal.js_option(ModalOption.hide) + ";" + script);

            result.setHtml("pageModalHtml", modal);
            result.setModalOption("pageModal", ModalOption.show);
        }

        return result;
    }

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
        // One timestamp is shared by the play reset and the void row so they can be matched by
        // time.
        Timestamp nowTs = SqlUtils.now();
        int closeSessionRows = 0;
        try (Accessor accessor = service.getConnector().openAccessor(parent))
        {
            PlayerInfo info = PlayerInfo.getPlayerInfo(parent, service, accessor, playerAccountNumber);
            // The transaction wraps every write below, so the type flip, the play reset, the
            // balance credit and the new void row are committed together by the single commit
            // after the insert.
            try (Transaction transaction = accessor.beginTransaction("VoidCouponTransaction"))
            {
                // The type and account checks are repeated here instead of trusting the confirm
                // step, so an already voided row or an id from another account yields no row.
                Row row = SqlUtils.executeQueryOne(
                        parent,
                        accessor,
                        null,
                        "SELECT * FROM PlayerTransactions WHERE id=? AND TransactionTypeValue=? AND PlayerAccountNumber=?",
                        id,
                        PlayerTransactionType.Entry.getValue(),
                        playerAccountNumber);

                // Nothing has been written yet, so returning here leaves all tables unchanged.
                if (row == null)
                {
                    ModalDocument modal = buildPageErrorModal("Issue: 5464. Notify administrator.");
                    result.setHtml("pageModalHtml", modal);
                    result.setModalOption("pageModal", ModalOption.show);
                    return result;
                }
                ProductType productType = ProductType.fromValue(row.getSMALLINT("ProductTypeValue"));

                // After this flip the row no longer matches the Entry filter above, so a second
                // void of the same id hits the 5464 branch.
                int rv = accessor.executeUpdate(
                        parent,
                        null,
                        "UPDATE PlayerTransactions SET TransactionTypeValue=? WHERE id=?",
                        (short) PlayerTransactionType.VoidedEntry.getValue(),
                        id);

                // This returns without committing, so the flip is not made permanent by this path.
                if (rv != 1)
                {
                    ModalDocument modal = buildPageErrorModal("Issue: 3234. Notify administrator.");
                    result.setHtml("pageModalHtml", modal);
                    result.setModalOption("pageModal", ModalOption.show);
                    return result;
                }

                // Plays bought with this purchase get their Score cleared, and Recorded is stamped
                // with the same nowTs as the new void row.
                accessor.executeUpdate(parent, null, "UPDATE ActivityPlays SET Recorded=?,Score=NULL WHERE PurchasePlayerTransactionID=?", nowTs, id);

                // Null amounts count as zero, so the void row never stores NULL for them.
                long cashableCash = TypeUtils.replaceNullWithZero(row.getNullableBIGINT("CashableCash"));
                long nonCashableCash = TypeUtils.replaceNullWithZero(row.getNullableBIGINT("NonCashableCash"));
                long points = TypeUtils.replaceNullWithZero(row.getNullableBIGINT("Points"));

                // Only CashableCash is credited back, to the balance for the product type.
                // NonCashableCash and Points are only copied onto the void row.
                switch (productType)
                {
                case Bingo:
                {
                    accessor.executeUpdate(parent, null, "UPDATE Balances SET BingoBalance=BingoBalance+? WHERE PlayerAccountNumber=?", cashableCash, playerAccountNumber);
                    break;
                }
                case Skills:
                {
                    accessor.executeUpdate(parent, null, "UPDATE Balances SET SkillBalance=SkillBalance+? WHERE PlayerAccountNumber=?", cashableCash, playerAccountNumber);
                    break;
                }
                // Any other product type throws before the commit.
                default:
                    throw new Exception();
                }

                // Balances are read after the credit, so the void row stores the balances after
                // the refund.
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
                // Printing comes after the commit, so a failure while building the receipt does
                // not undo the void.
                ReceiptPrinter printer = new ReceiptPrinter(session);
                printer.printHeader(parent);
                printer.printPlayerInformation(info.firstName, info.lastName, Service.buildPartialPIN(info.PIN));
                // A missing or unparsable startOfDayOffset falls back to 0.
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

                // The client runs the print commands after callDelay, then navigates to the
                // account's transaction list.
                result.setScript(
                        HtmlUtils.js_returnFunctionWithDelay(callDelay, "window.external.PrintDocument", printer.getClientPrintCommands()) + ";"
                                + HtmlUtils.js_location(new PathAndQuery("/record/player/transactions/view").addQuery("playerAccountNumber", playerAccountNumber)) + ";");
            }
        }

        return result;
    }

    // Parses a picker range in the service time zone. A null range defaults to a seven-day window
    // from midnight today plus the current zone offset.
    DateTimeRange convertDateTimeShort(String range) throws Throwable
    {
        if (range == null)
        {
            // this math puts the date at midnight
            ZonedDateTime nowZDT = ZonedDateTime.now(service.getTimeZone().toZoneId());
            long offsetSeconds = service.getCurrentTimeZoneOffset().getTotalSeconds();

            ZonedDateTime baseZDT = ZonedDateTime.of(nowZDT.getYear(), nowZDT.getMonthValue(), nowZDT.getDayOfMonth(), 0, 0, 0, 0, service.getTimeZone().toZoneId());
            // With an offset of 3600 seconds, the default window runs from 01:00 today to 01:00
            // seven days later.
            baseZDT = baseZDT.plusSeconds(offsetSeconds);

            range = baseZDT.plusDays(0).format(FormattingUtils.DATETIME_UI) + " - " + baseZDT.plusDays(7).format(FormattingUtils.DATETIME_UI);
        }
        return new DateTimeRange(range, service.getTimeZone(), FormattingUtils.DATETIME_UI);
    }

    // Builds the range picker. Its selectable dates go from 30 days before now to 180 days after,
    // with now shifted by the current zone offset.
    Item tournamentDateTime(Trace parent, Head head, String range, FormElement<?> formElement) throws Throwable
    {

        DateTimeRangePickerOptions options = new DateTimeRangePickerOptions();
        options.locale = new DateTimeRangeLocale();
        options.locale.format = "MM/DD/YYYY hh:mm A";
        options.alwaysShowCalendars = true;
        options.autoUpdateInput = true;
        options.showDropdowns = true;
        options.autoApply = false;
        options.singleDatePicker = false;
        options.opens = DateTimeRangePickerOptions.OpenPosition.left;
        options.drops = DateTimeRangePickerOptions.DropPosition.down;
        options.timePicker = true;

        long offsetSeconds = service.getCurrentTimeZoneOffset().getTotalSeconds();
        LocalDateTime nowZDT = LocalDateTime.now().plusSeconds(offsetSeconds);

        options.maxDate = nowZDT.plusDays(180).format(FormattingUtils.DATETIME_UI);
        options.minDate = nowZDT.minusDays(30).format(FormattingUtils.DATETIME_UI);

        LocalDate ld = LocalDate.now();
        long startOfDayOffset = TypeUtils.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
        // The gaming day starts startOfDayOffset minutes after midnight. With 360, it starts at
        // 06:00, and at 03:00 the start is 06:00 of the previous day.
        LocalDateTime gdt = LocalDateTime.of(ld, LocalTime.of(0, 0)).plusMinutes(startOfDayOffset);

        if (gdt.isAfter(LocalDateTime.now()))
            gdt = gdt.minusDays(1);

        // Monday is 1, so dayOfWeekStart is one day back on a Monday and seven days back on a
        // Sunday.
        int dayOfWeek = ld.getDayOfWeek().getValue(); // where Monday = 1
        int dayOfMonth = ld.getDayOfMonth();

        // On the 1st this subtracts zero days.
        LocalDateTime dayOfMonthStart = nowZDT.minusDays(dayOfMonth - 1);
        LocalDateTime dayOfWeekStart = nowZDT.minusDays(dayOfWeek);

        DateTimeRangePickerEvents events = new DateTimeRangePickerEvents();

        // built a submit mechanism
        HtmlUtils.js_submit(formElement);

        // The name "range" must match the range query parameter read by both create handlers.
        DateTimeRangePicker picker = new DateTimeRangePicker(head, "range", range, 42, options, events);
        picker.id("range");
        picker.addClass("daterangepicker-font");
        picker.px(1);

        Item item = new Item();
        item.addInner(picker);

        return item;
    }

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
        // The form posts to "#", which sends it to the POST handler on this same path. Field names
        // must match that handler's query parameters.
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
        // -1 stands for no award tournament. doAddBingoGames turns any negative id into null.
        tournamentSelect.returnAddInner(new option()).addInner("-None-").value(-1);
        // Lists only active tournaments whose End is still in the future.
        RowSet tournaments = service.getConnector().executeQuery(parent, null,
                "SELECT * FROM CouponTournaments WHERE [End]>? AND StatusValue=?", SqlUtils.now(), EntityStatus.ACTIVE.getValue());

        for (Row row : tournaments.rows())
        {
            String value = row.getVARCHAR("Name") + " - Ends " + FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End").getTime(), service.getTimeZone());
            tournamentSelect.returnAddInner(new option()).addInner(value).value(row.getBIGINT("TournamentID"));
        }
        keyValueForm.add("Award Tournament Entry", tournamentSelect);

        Select tournamentTypeSelect = new Select().name("tournamentType");
        for (TournamentType tournamentType : TournamentType.values())
        {
            tournamentTypeSelect.returnAddInner(new option()).addInner(tournamentType);
        }
        keyValueForm.add("Tournament Type", tournamentTypeSelect);

        // Attempts must be at least 1 and duration at least 0. These limits are set only in the
        // form, and the POST handler does not check them again.
        keyValueForm.add("Attempts", new InputNumber().name("attempts").min(1).value(1));
        keyValueForm.add("Duration (seconds)", new InputNumber().name("duration").min(0).value(30));

        SubmitButton submitButton = createFormSubmitButton("ADD");
        keyValueForm.add("", submitButton);

        return page;
    }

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
        // A missing points or minimum score becomes 0. Fractions are cut toward zero, so 12.9
        // becomes 12.
        long points = 0;
        if (pointsD != null)
            points = (long) pointsD.doubleValue();
        long minimumScore = 0;
        if (minimumScoreD != null)
            minimumScore = (long) minimumScoreD.doubleValue();

        UserPage page = new UserPage(service, session, "CREATE TOURNAMENT");
        page.container().d_flex().justify_content(Justify.center);

        CardDocument leftCard = createCardDocument("TOURNAMENT CREATED: " + name, 50);
        page.container().addInner(leftCard);

        leftCard.body().addInner(createFormLinkButton("Create Another Tournament", "/record/couponTournament/create"));
        leftCard.body().addInner(new p());
        leftCard.body().addInner(createFormLinkButton("View Tournaments", "/record/couponTournaments/view"));

        // A missing range falls back to the same default seven-day window the form shows.
        DateTimeRange dateTimeRange = convertDateTimeShort(range);

        if (tournamentID < 0)
            tournamentID = null;

        // EntryPrice is stored times 100, so 2.50 becomes 250.0. AwardTournamentID is stored as
        // NULL when no tournament was chosen.
        SqlUtils.insert(parent, null, service.getConnector(), "CouponTournaments",
                new NameObject("Name", name),
                new NameObject("StatusValue", EntityStatus.ACTIVE.getValue()),
                new NameObject("Start", new Timestamp(dateTimeRange.startEpochMillis())),
                new NameObject("[End]", new Timestamp(dateTimeRange.endEpochMillis())),
                new NameObject("Repeat", repeat),
                new NameObject("AwardPoints", points),
                new NameObject("MinimumScore", minimumScore),
                new NameObject("EntryPrice", entryPrice * 100),
                new NameObject("AwardTournamentID", tournamentID),
                new NameObject("TournamentTypeValue", tournamentType.getValue()),
                new NameObject("Attempts", attempts),
                new NameObject("Duration", duration));

        return page;
    }

}
