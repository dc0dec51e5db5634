package com.beldara.copos;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.common.ui.FormControlInputText;
import com.beldara.ui.FormattingUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TimeZone;
import org.ralledor.core.NameObject;
import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.DataTables.DataTableBootstrap4;
import org.ralledor.html.bootstrap4.InputCheckbox;
import org.ralledor.html.bootstrap4.InputNumber;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.Select;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.bootstrap4.ext.Span;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.ext.InputHidden;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.label;
import org.ralledor.html.tags.option;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.td;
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

@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@Filters({})
@Path("/record")
public class GameRecordController {

	private final Service service;

	@GET
	@Path("/couponTournament/player/editScore")
	@Filters({ SessionFilter.class })
	@AllowGroups({})
	public Element editTournamentPlayerScore(Trace parent, @StateParam UserSession session,
			@QueryParam("id") long couponTournamentID, @QueryParam("activityPlayID") long activityPlayID) throws Throwable {
		UserPage page = new UserPage(service, session, "EDIT PLAYER SCORE");
		((Container) page.container().d_flex()).justify_content(Justify.center);
		// Posting to "#" sends the form back to this same path, which doEditTournamentPlayerScore
		// handles. The hidden fields carry both IDs across.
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
			// The PIN comes from the player's Pins row with Retired IS NULL.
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

			// The minimum of 0 and the required flag are enforced only in the browser.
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

	@POST
	@Path("/couponTournament/player/editScore")
	@Filters({ SessionFilter.class })
	@AllowGroups({})
	public Element doEditTournamentPlayerScore(Trace parent, @StateParam UserSession session,
			@QueryParam("id") long couponTournamentID, @QueryParam("activityPlayID") long activityPlayID,
			@QueryParam("score") int newScore) throws Throwable {
		UserPage page = new UserPage(service, session, "EDIT PLAYER SCORE");
		((Container) page.container().d_flex()).justify_content(Justify.center);
		form_post formPost = new form_post().action("#");

		page.container().addInner(formPost);
		service.getTimeZone();

		CardDocument card = createCardDocument("PLAYER SCORE UPDATED", 20);
		formPost.addInner(card);

		try (Accessor accessor = service.getConnector().openAccessor(parent)) {

			// The tournament row is used here only for its name.
			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT * FROM CouponTournaments WHERE TournamentID=?", couponTournamentID);
			// The update runs before the player row is read, so the page shows the score as stored
			// after the update.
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

			// CROSS APPLY adds a Players column that counts the distinct accounts with Skills
			// plays (ItemCount=0) in this tournament. [End] is bracketed because END is a reserved
			// word in SQL Server.
			Row tournamentRow = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT CP.*,ACP.Name as AwardTournamentName,P.Players FROM CouponTournaments AS CP LEFT JOIN CouponTournaments AS ACP ON ACP.TournamentID=CP.AwardTournamentID CROSS APPLY (SELECT COUNT(DISTINCT PlayerAccountNumber) as Players FROM ActivityPlays WHERE GameID=CP.TournamentID AND ProductTypeValue=? AND ItemCount=0) AS P WHERE CP.TournamentID=? ORDER BY CP.[END]",
					ProductType.Skills.getValue(), couponTournamentID);

			int players = tournamentRow.getINTEGER("Players");
			// This is only a warning. The form below can still be submitted while players are in
			// the tournament.
			if (players > 0) {
				((Alert) ((Alert) card.body().returnAddInner(new Alert())).color(StyleColor.danger))
						.addInner("Tournament in use. Players in tournament: " + players);
			}

			KeyValueForm form = new KeyValueForm(false);
			card.body().addInner(form);

			form.add("Name", new FormControlInputText().name("name").required().autofocus()
					.value(tournamentRow.getVARCHAR("Name")));

			// EntryPrice is stored in cents and shown in dollars, e.g. 1250 is shown as 12.5.
			// doEditTournament multiplies by 100 to convert it back.
			form.add("Entry Price $", new InputNumber().name("entryPrice").required()
					.step(0.01).value(tournamentRow.getBIGINT("EntryPrice") * 0.01));

			// The range text is "start - end" in the short local format and in the service time
			// zone. doEditTournament reads the submitted "range" back through
			// convertDateTimeShort.
			String startEndDateTimeText = FormattingUtils.formatAsShortLocalDateTime(tournamentRow.getTIMESTAMP("Start"),
					service.getTimeZone()) + " - "
					+ FormattingUtils.formatAsShortLocalDateTime(tournamentRow.getTIMESTAMP("End"), service.getTimeZone());
			DateTimeRange dateTimeRange = new DateTimeRange(startEndDateTimeText, service.getTimeZone(), FormattingUtils.DATETIME_UI);
			form.add("Start - End", tournamentDateTime(parent, page.head(), dateTimeRange.range(), formPost));

			form.add("Auto Repeat", new InputCheckbox().name("repeat").checked(tournamentRow.getBIT("Repeat")));
			form.add("Minimum Score", new InputNumber().name("minimumScore").value(tournamentRow.getINTEGER("MinimumScore")));
			form.add("Award Prize (Points)", new InputNumber().name("points").value(tournamentRow.getNullableBIGINT("AwardPoints")));

			Long selectedTournamentID = tournamentRow.getNullableBIGINT("AwardTournamentID");
			Select awardTournament = new Select().name("tournamentID");
			((option) awardTournament.returnAddInner(new option())).addInner("-None-").value(-1);
			// Only active tournaments that have not yet ended are offered. If the stored award
			// tournament is not among them, no option is selected and the browser shows the first
			// one, "-None-".
			RowSet tournaments = service.getConnector().executeQuery(parent, null,
					"SELECT * FROM CouponTournaments WHERE [End]>? AND StatusValue=?", SqlUtils.now(),
					EntityStatus.ACTIVE.getValue());
			for (Row row : tournaments.rows()) {
				String name = row.getVARCHAR("Name");
				String text = name + " - Ends " + FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("End").getTime(),
						service.getTimeZone());
				long tournamentID = row.getBIGINT("TournamentID");
				boolean selected = false;
				// The null check is needed because unboxing a missing award tournament ID would
				// throw.
				if (selectedTournamentID != null)
					selected = (tournamentID == selectedTournamentID.longValue());

				((option) awardTournament.returnAddInner(new option())).addInner(text).value(tournamentID).selected(selected);
			}
			form.add("Award Tournament Entry", awardTournament);

			TournamentType serializedTournamentType = TournamentType.fromValue(tournamentRow.getSMALLINT("TournamentTypeValue"));
			Select tournamentTypeSelect = new Select().name("tournamentType");
			// The options have no value attribute, so the form submits the option text, which is
			// the enum rendered as text.
			for (TournamentType tournamentType : TournamentType.values()) {
				((option) tournamentTypeSelect.returnAddInner(new option())).addInner(tournamentType)
						.selected((tournamentType == serializedTournamentType));
			}
			form.add("Tournament Type", tournamentTypeSelect);
			// Attempts and Duration may be null in the row, in which case the inputs start empty.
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
		// The parsed start and end epoch milliseconds are stored as Timestamps.
		DateTimeRange dateTimeRange = convertDateTimeShort(dateTimeText);
		// A negative ID comes from the "-None-" option
		if (awardTournamentID < 0)
			awardTournamentID = null;
		// This updates the single CouponTournaments row keyed by TournamentID. EntryPrice goes
		// back to cents here, e.g. 12.5 becomes 1250.0.
		SqlUtils.updateSingleKeyRow(parent, null, service.getConnector(), "CouponTournaments", new NameObject("TournamentID", id),
				new NameObject("Name", name), new NameObject("Start", new Timestamp(dateTimeRange.startEpochMillis())),
				new NameObject("[End]", new Timestamp(dateTimeRange.endEpochMillis())), new NameObject("Repeat", repeat),
				new NameObject("AwardPoints", points), new NameObject("MinimumScore", minimumScore), new NameObject("EntryPrice", price * 100),
				new NameObject("AwardTournamentID", awardTournamentID), new NameObject("TournamentTypeValue", tournamentType.getValue()),
				new NameObject("Attempts", attempts), new NameObject("Duration", duration));

		// The players view is rendered directly as the response to this POST.
		return viewCouponTournamentPlayers(parent, session, id);
	}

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

		// The table has no paging, searching or sorting, so every tied player is shown in query
		// order.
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
			
			// Grouping by ActivityPlays.ID gives one row per recorded play, not per player, so
			// MAX(Score) is just that play's score. Only Skills plays with ItemCount=0 and a
			// Recorded time are included, highest score first.
			RowSet topPlayerRows = accessor.executeQuery(parent, null,
					"SELECT PlayerAccountNumber,ActivityPlays.ID,FirstName,LastName,MAX(Score) as Score FROM ActivityPlays JOIN Players ON Players.AccountNumber=PlayerAccountNumber where ProductTypeValue=? and GameID=? AND ItemCount=0 AND Recorded IS NOT NULL GROUP BY ActivityPlays.ID,PlayerAccountNumber,FirstName,LastName ORDER By Score DESC",
					ProductType.Skills.getValue(), couponTournamentID);

			// Rows are ordered by score, so keep only each player's first (best) row
			ArrayList<Row> topPlayers = new ArrayList<>();
			// If a player has several plays with the same best score, which play is kept depends
			// on the order the database returns them in.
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
				// The split option appears only when the tournament has AwardPoints, and it starts
				// checked.
				InputCheckbox splitPoints = new InputCheckbox().name("split").checked();
				Span splitPointsSpan = new Span().ml(2).addInner(((label) new label().addInner("Split Points")).for_(splitPoints));

				((Item) splitPointsItem.addInner(splitPoints)).addInner(splitPointsSpan);
				form.add("", splitPointsItem);
			}

			// At least one recorded play is required; with none, get(0) throws
			// IndexOutOfBoundsException before anything is rendered.
			int topScore = topPlayers.get(0).getINTEGER("Score");
			// The error text comes from the query string and is escaped before it goes into the
			// alert.
			if (error != null)
				card.body().addInner(((Alert) new Alert().addInner(escapeHtml(error))).color(StyleColor.warning));

			card.body().addInner(table);
			boolean first = true;
			for (Row player : topPlayers) {
				// Only players whose best score equals the overall top score are listed, so the
				// table holds just the tied leaders.
				if (player.getINTEGER("Score") == topScore) {
					long activityPlayID = player.getBIGINT("ID");

					String firstName = player.getVARCHAR("FirstName");
					String lastName = player.getVARCHAR("LastName");

					TableRow row = new TableRow();

					row.add(
							((td) new td().style(leftAlignStyle)).addInner(FormattingUtils.formatName(firstName, lastName)),
							((td) new td().style(rightAlignStyle)).addInner(FormattingUtils.formatThousands(player.getINTEGER("Score"))));

					// The play ID is part of the field name, e.g. "activityPlayID4711", so each
					// submitted checkbox identifies its play by name. All tied players start out
					// selected.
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

	// Escapes the five characters that are significant in HTML text and attribute values, in a
	// single pass, so existing entities are escaped again: "a<b & &lt;" becomes "a&lt;b &amp;
	// &amp;lt;". The text must not be null.
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
