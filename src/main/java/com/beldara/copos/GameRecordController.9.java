package com.beldara.copos;

import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.ui.FormattingUtils;

import java.sql.Timestamp;
import java.util.List;
import java.util.TimeZone;
import org.ralledor.core.NameObject;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.ext.InputHidden;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.p;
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
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.TypeUtils;

@ContentDecoders({ GzipContentDecoder.class })
@ContentEncoders({ GzipContentEncoder.class })
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({})
@Path("/record")
public class GameRecordController {

	private final Service service;

	// Settles a tied tournament. Each selected play's player receives the award points and, if one
	// is set, an entry in the award tournament. The tournament is then ended and rescheduled, all
	// in one transaction.
	@POST
	@Path("/couponTournament/tie")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element doTieCouponTournament(Trace parent, Context context, @StateParam UserSession session, @QueryParam("id") long tournamentID, @QueryParam("split") boolean split) throws Throwable
	{
		List<Long> activityPlayIDs = HtmlUtils.getSelectionLongList(context, "activityPlayID");
		// An empty selection writes nothing and shows the tie page again with a message.
		if (activityPlayIDs.size() == 0)
			return tieCouponTournament(parent, session, tournamentID, "Please select at least one winner");
		// One timestamp is shared by every row this tie writes, so the prize transactions, new
		// plays and the tournament's Ended value all carry the same time.
		Timestamp nowTs = SqlUtils.now();
		try (Accessor accessor = service.getConnector().openAccessor(parent);
				Transaction transaction = accessor.beginTransaction("TieTournament"))
		{
			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM CouponTournaments WHERE TournamentID=?", tournamentID);
			Long awardPoints = tournamentRow.getNullableBIGINT("AwardPoints");

			// With split set, the award is divided evenly and rounded half up per winner, so the
			// total paid can differ from AwardPoints. For example, 100 points over 3 winners pays
			// 33 each (99 in all), and 5 points over 2 winners pays 3 each (6 in all).
			if (awardPoints != null && split)
				awardPoints = Math.round((1.0 * awardPoints.longValue()) / activityPlayIDs.size());

			Long awardTournamentID = tournamentRow.getNullableBIGINT("AwardTournamentID");
			for (long activityPlayID : activityPlayIDs)
			{
				// Matching on GameID as well as ID stops a play from another tournament being
				// awarded. A play ID selected twice is processed twice and also counts twice in
				// the split divisor.
				Row activityRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT PlayerAccountNumber FROM ActivityPlays WHERE ID=? AND GameID=?", activityPlayID, tournamentID);
				// This returns before the commit below, so a mismatch on any selected play means
				// the commit is never reached for this request.
				if (activityRow == null)
					return tieCouponTournament(parent, session, tournamentID, "Selected play is not part of this tournament");
				long playerAccountNumber = activityRow.getBIGINT("PlayerAccountNumber");
				// No prize transaction is written when the tournament has no award or the split
				// rounds to zero. For example, 1 point over 3 winners gives round(0.33)=0.
				if (!TypeUtils.isNullOrZero(awardPoints))
				{

					// The credit must come before the balance read below, so that the transaction
					// row records the balances after this prize.
					accessor.executeUpdate(parent, null, "UPDATE Balances SET CashableCashBalance=CashableCashBalance+? WHERE PlayerAccountNumber=?", awardPoints, playerAccountNumber);
					Row balanceRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM Balances WHERE PlayerAccountNumber=?", playerAccountNumber);

					// ExternalTransactionID holds the winning activity play ID, which ties each
					// prize transaction to the play it was awarded for.
					SqlUtils.insertAndGetLongKey(parent, accessor, "PlayerTransactions", new NameObject("CashableCash", awardPoints), new NameObject("NonCashableCash", 0), new NameObject("Points", 0),

							new NameObject("TransactionTypeValue", PlayerTransactionType.TournamentPrize.getValue()), new NameObject("PlayerAccountNumber", playerAccountNumber),

							new NameObject("CashableCashBalance", balanceRow.getBIGINT("CashableCashBalance")), new NameObject("NonCashableCashBalance", balanceRow.getBIGINT("NonCashableCashBalance")), new NameObject("PointBalance", balanceRow.getBIGINT("PointBalance")),

							new NameObject("ExternalTransactionID", activityPlayID), new NameObject("ProductTypeValue", ProductType.Skills.getValue()), new NameObject("Created", nowTs));

				}
				// When the tournament names an award tournament, each winner gets an unrecorded
				// play with ItemCount 0 entered into it.
				if (awardTournamentID != null)
				{
					SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM CouponTournaments WHERE TournamentID=?", awardTournamentID);

					SqlUtils.insertAndGetLongKey(parent, accessor, "ActivityPlays", new NameObject("Created", nowTs),

							new NameObject("PlayerAccountNumber", playerAccountNumber), new NameObject("ProductTypeValue", ProductType.Skills.getValue()), new NameObject("ItemCount", 0), new NameObject("GameID", awardTournamentID));

				}

				// Each winner also gets a play with GameID 0 that is already recorded, stamped
				// with the current cashier.
				SqlUtils.insertAndGetLongKey(parent, accessor, "ActivityPlays", new NameObject("Created", nowTs),

						new NameObject("PlayerAccountNumber", playerAccountNumber), new NameObject("ProductTypeValue", ProductType.Skills.getValue()), new NameObject("ItemCount", 0), new NameObject("Recorded", nowTs),

						new NameObject("RecordCashierID", session.getUserInfo().getId()), new NameObject("GameID", 0));

			}
			long userID = session.getUserInfo().getId();
			accessor.executeUpdate(parent, null, "UPDATE CouponTournaments SET [Ended]=?,StatusValue=?,TieBreakerManagerID=? WHERE TournamentID=?", nowTs, EntityStatus.END.getValue(), userID, tournamentID);
			// On a tie, the tournament's unrecorded plays are recorded with
			// the default of 0 and the current cashier ID
			accessor.executeUpdate(parent, null, "UPDATE ActivityPlays SET Recorded=?,RecordCashierID=? WHERE Recorded IS NULL AND ItemCount=0 AND GameID=?", nowTs, userID, tournamentID);
			// Rescheduling runs inside the same transaction and is given the row as read before
			// the tournament was marked ended.
			service.rescheduleTournament(parent, accessor, tournamentRow);
			// The credits, prize transactions, inserted plays and status change are all committed
			// together here.
			transaction.commit();
		}
		return viewCouponTournaments(parent, session);
	}

	// Confirmation page for ending a tournament. It shows the tournament's details, and nothing is
	// changed until the form is posted.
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
			// Players counts distinct accounts with Skills plays of ItemCount 0 in this
			// tournament. COUNT always yields a row, so the CROSS APPLY never drops the
			// tournament. The LEFT JOIN keeps tournaments that have no award tournament, leaving
			// AwardTournamentName null.
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT CP.*,ACP.Name as AwardTournamentName,P.Players FROM CouponTournaments AS CP LEFT JOIN CouponTournaments AS ACP ON ACP.TournamentID=CP.AwardTournamentID CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P WHERE CP.TournamentID=? ORDER BY CP.[END]", ProductType.Skills.getValue(), id);

			keyValueForm.add("Name", row.getVARCHAR("Name"));
			keyValueForm.add("Players", row.getINTEGER("Players"));
			keyValueForm.add("Entry Price $", FormattingUtils.formatCash(row.getBIGINT("EntryPrice")));
			keyValueForm.add("Start", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Start"), tz));
			keyValueForm.add("End", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End"), tz));
			keyValueForm.add("Ended", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Ended"), tz));
			keyValueForm.add("Repeat", row.getBIT("Repeat"));
			Long awardPoints = row.getNullableBIGINT("AwardPoints");
			// A null award shows as blank, while a zero award is still formatted as a number.
			keyValueForm.add("Award Points", (awardPoints == null) ? "" : FormattingUtils.formatThousands(awardPoints));
			keyValueForm.add("Award Tournament", row.getVARCHAR("AwardTournamentName"));

			// The hidden id is posted back to the same path and handled by doEndCouponTournament.
			form_post form = new form_post().action("/record/couponTournament/end");
			form.addInner(new InputHidden("id", id));

			card.body().addInner(form);
			form.returnAddInner(new SubmitButton("FINALIZE")).color(StyleColor.warning).text(StyleColor.dark).w(100);

			card.body().addInner(new p());
			// The back button returns to the players page of the same tournament.
			card.body().returnAddInner(createFormButton("Back to View Tournament", StyleColor.dark)).onclick(HtmlUtils.js_location(new PathAndQuery("/record/couponTournament/players").addQuery("id", id).toString()));
		}
		return page;
	}

	// Ending is left entirely to the service, using the current user's ID.
	@POST
	@Path("/couponTournament/end")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element doEndCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		service.endTournament(parent, id, session.getUserInfo().getId());
		return viewCouponTournaments(parent, session);
	}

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

	@POST
	@Path("/couponTournament/close")
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element doCloseCouponTournament(Trace parent, @StateParam UserSession session, @QueryParam("id") long id) throws Throwable
	{
		// A single statement with no explicit transaction. Closing sets the tournament OFFLINE
		// whether or not it has ended.
		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			accessor.executeUpdate(parent, null, "UPDATE CouponTournaments SET StatusValue=? WHERE TournamentID=?", EntityStatus.OFFLINE.getValue(), id);
		}
		return viewCouponTournaments(parent, session);
	}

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
		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			// Only tournaments that have not ended can be reactivated. For an ended tournament
			// this updates no rows, and the list is returned with no message.
			accessor.executeUpdate(parent, null, "UPDATE CouponTournaments SET StatusValue=? WHERE TournamentID=? AND Ended IS NULL", EntityStatus.ACTIVE.getValue(), id);
		}
		return viewCouponTournaments(parent, session);
	}

	// Confirmation page for deleting a tournament. It shows the same details as the other
	// confirmation pages and posts the id to the delete path.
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

}
