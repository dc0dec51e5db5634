/*
 * Plays tickets on one running server and checks the answers against the tickets
 * ManufacturingStandIn made, the rows in GamePlays, GameBaseTickets, GameBonusTickets and
 * BasePiles, the generator statistics and the download history. The manufacturing service and the
 * server are started once for the class and shared by all tests, so piles used by one test stay
 * used for the next. The test of templates runs first by its Order.
 */
package com.beldara.slot.tickets.dep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.manufacturing.ManufacturingStandIn;

/**
 * The ticket game server started on the manufacturing stand-in, which offers Lucky7 at 5 and Gold at
 * 10 in subsets of 10 tickets; the server's settings also name Silver at 50, which it does not offer.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TicketGameServiceTest {

	private static ManufacturingStandIn manufacturing;
	private static RunningTicketServer server;

	@BeforeAll
	static void start() throws Throwable {
		// Each subset holds 10 tickets, the pile size the pile test below counts on.
		manufacturing = new ManufacturingStandIn(0, Files.createTempDirectory("manufacturing"), 10, "Lucky7:5", "Gold:10");
		// Lucky7 and Gold allow up to 2 lines; Silver is listed with 1 line but is not among the
		// manufactured sets.
		server = new RunningTicketServer(manufacturing.address(), Files.createTempDirectory("subsets"),
				"[{\"maxLines\":2,\"name\":\"Lucky7\",\"denomination\":5},{\"maxLines\":2,\"name\":\"Gold\",\"denomination\":10},"
						+ "{\"maxLines\":1,\"name\":\"Silver\",\"denomination\":50}]");
	}

	@AfterAll
	static void stop() {
		server.close();
		manufacturing.close();
	}

	@Test
	@Order(1)
	void templatesListOneGamePerLinesCountOfTheOfferedSets() throws Exception {
		List<String> templates = new ArrayList<>();
		for (JsonElement template : JsonParser.parseString(server.get("/tickets/templates").body()).getAsJsonArray())
			templates.add(template.getAsJsonObject().get("Name").getAsString() + " " + template.getAsJsonObject().get("Denomination").getAsLong());
		templates.sort(null);
		// Each offered set gives one template for every lines count from 1 to its maxLines, so 2
		// each for Gold and Lucky7 and none for Silver.
		assertEquals(List.of("Gold 10", "Gold 10", "Lucky7 5", "Lucky7 5"), templates);
	}

	/** The answer's tickets are those the stand-in made for that set and lines count; their rows are written. */
	@Test
	void playsTakeTicketsFromThePilesOfTheirGameAndRecordThem() throws Exception {
		// Three plays are made for each lines count, name and denomination, with uniqueIDs play-0
		// to play-11.
		Object[][] games = { { 1L, "Lucky7", 5L }, { 2L, "Lucky7", 5L }, { 3L, "Lucky7", 5L }, { 2L, "Gold", 10L } };
		int play = 0;
		for (Object[] game : games) {
			long lines = (Long) game[0], denomination = (Long) game[2];
			String name = (String) game[1];
			for (int i = 0; i < 3; i++) {
				String uniqueID = "play-" + play++;
				JsonObject answer = server.played(uniqueID, lines, name, denomination);
				JsonObject base = answer.getAsJsonObject("BaseTicket");
				String game3 = " " + name + " " + denomination + " " + lines + " ";
				// ManufacturingStandIn describes each ticket it made as kind, name, denomination,
				// lines and award, so this checks the base ticket belongs to this game and carries
				// the award it was made with.
				assertEquals(manufacturing.ticket(base.get("TicketId").getAsLong()), "base" + game3 + base.get("Award").getAsLong());

				List<List<Object>> plays = RunningTicketServer.query("SELECT GamePlayID, StatusValue FROM GamePlays WHERE UniqueID=?", uniqueID);
				// Exactly one GamePlays row is written per uniqueID; its GamePlayID links the
				// ticket rows.
				assertEquals(1, plays.size());
				Object gamePlayID = plays.get(0).get(0);
				assertEquals(List.of(List.of(base.get("TicketId").getAsLong(), base.get("Award").getAsLong())),
						longs(RunningTicketServer.query("SELECT TicketID, Award FROM GameBaseTickets WHERE GamePlayID=?", gamePlayID)));
				List<List<Long>> bonusTickets = new ArrayList<>();
				// A play may have no bonus tickets, and then no GameBonusTickets rows may exist
				// for it either.
				if (answer.has("BonusTickets")) {
					for (JsonElement element : answer.getAsJsonArray("BonusTickets")) {
						JsonObject bonus = element.getAsJsonObject();
						assertEquals(manufacturing.ticket(bonus.get("TicketId").getAsLong()), "bonus" + game3 + bonus.get("Award").getAsLong());
						bonusTickets.add(List.of(bonus.get("TicketId").getAsLong(), bonus.get("Award").getAsLong()));
					}
				}
				// The rows are ordered by TicketID and compared with the answer's bonus tickets in
				// their given order.
				assertEquals(bonusTickets, longs(RunningTicketServer.query(
						"SELECT TicketID, Award FROM GameBonusTickets WHERE GamePlayID=? ORDER BY TicketID", gamePlayID)));
			}
		}
	}

	/**
	 * Gold with 1 line: the primary base pile of 10 tickets runs out at the 11th play, which takes the
	 * first ticket of the secondary; it is retired and a new secondary comes in the background. The
	 * statistics and the download history show it.
	 */
	@Test
	void aPileRunsOutAndTheNextIsDownloadedInTheBackground() throws Exception {
		// Gold with 1 line is not played by the other tests, so its piles start unused.
		TicketGamePlayGenerator generator = server.generator(1, "Gold", 10);
		long won = 0;
		long ticketID = 0;
		for (int i = 0; i < 11; i++) {
			// Waiting before each play makes sure a secondary pile is ready when the primary runs
			// out.
			RunningTicketServer.awaitSecondaries(generator);
			JsonObject answer = server.played("gold-" + i, 1, "Gold", 10);
			ticketID = answer.getAsJsonObject("BaseTicket").get("TicketId").getAsLong();
			won += answer.getAsJsonObject("BaseTicket").get("Award").getAsLong();
			if (answer.has("BonusTickets"))
				for (JsonElement bonus : answer.getAsJsonArray("BonusTickets"))
					won += bonus.getAsJsonObject().get("Award").getAsLong();
		}
		RunningTicketServer.awaitSecondaries(generator);

		TicketGamePlayGeneratorStats stats = generator.getStats();
		// After the 11th play the former secondary is the primary: 10 tickets, 1 used.
		assertEquals(10, stats.getPrimaryBaseSize());
		assertEquals(1, stats.getPrimaryBaseUsed());
		assertEquals(10, stats.getSecondaryBaseSize());
		// Payout is 100 times the total won divided by the total bet of 11 plays at denomination
		// 10; for example, winning 99 gives 90.
		assertEquals(100.0 * won / 110, stats.getPayoutPercentage(), 1e-9);
		assertNotNull(stats.getBaseRateSample());
		List<List<Long>> piles = longs(RunningTicketServer.query(
				"SELECT StatusValue, LastTicketID FROM BasePiles WHERE Lines=1 AND Name='Gold' AND Denomination=10 ORDER BY ID"));
		// Three base piles exist for this game: the retired one, the current primary and the newly
		// downloaded secondary.
		assertEquals(3, piles.size());
		assertEquals(1L, piles.get(0).get(0));
		// The current primary is the second row, and its LastTicketID is the ticket of the 11th
		// play.
		assertEquals(List.of(0L, ticketID), piles.get(1));
		assertEquals(0L, piles.get(2).get(0));
		assertTrue(server.downloadHistory().contains("downloadSecondaries"), server.downloadHistory().toString());
	}

	/** The start skips Silver and records why; a play of it fails, the stand-in refusing its subsets. */
	@Test
	void aTicketSetTheServiceDoesNotOfferIsRefused() throws Exception {
		// The server's start recorded why Silver was skipped as a failed trace in the download
		// history.
		assertTrue(server.downloadHistory().contains(
				"TicketGameController.start: java.lang.Exception: TicketSet not available for manufacturing: name=Silver, denomination=50"),
				server.downloadHistory().toString());
		// A Silver play fails with 500 and leaves no pile behind.
		assertEquals(500, server.play("silver", 1, "Silver", 50).statusCode());
		assertEquals(List.of(), RunningTicketServer.query("SELECT ID FROM BasePiles WHERE Name='Silver'"));
	}

	/**
	 * Converts JDBC values to Long, keeping nulls, so rows compare equal to the Long lists built
	 * from the answers.
	 */
	private static List<List<Long>> longs(List<List<Object>> rows) {
		List<List<Long>> result = new ArrayList<>();
		for (List<Object> row : rows) {
			List<Long> values = new ArrayList<>();
			for (Object value : row)
				values.add(value == null ? null : ((Number) value).longValue());
			result.add(values);
		}
		return result;
	}
}
