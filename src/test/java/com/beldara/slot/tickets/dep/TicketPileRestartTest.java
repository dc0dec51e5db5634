package com.beldara.slot.tickets.dep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.ralledor.frameworks.ConnectorController;
import org.ralledor.security.Vault;
import org.ralledor.sqldb.Connector;
import org.ralledor.tracing.Trace;

import stubs.manufacturing.ManufacturingStandIn;

/**
 * A second start on the database and subset files of a first: the piles go on after the last ticket
 * played, a pile whose file no longer matches its digest is refused, and so is a pile read with another
 * password than the vault's.
 */
class TicketPileRestartTest {

	@Test
	void aRestartGoesOnWithThePilesAndRefusesAFileWhoseDigestDoesNotMatch() throws Throwable {
		Path subsets = Files.createTempDirectory("subsets");
		String ticketSets = "[{\"maxLines\":2,\"name\":\"Gold\",\"denomination\":10}]";
		try (ManufacturingStandIn manufacturing = new ManufacturingStandIn(0, Files.createTempDirectory("manufacturing"), 10, "Gold:10")) {
			long lastTicketID;
			try (RunningTicketServer first = new RunningTicketServer(manufacturing.address(), subsets, ticketSets)) {
				first.played("a", 1, "Gold", 10);
				lastTicketID = first.played("b", 1, "Gold", 10).getAsJsonObject("BaseTicket").get("TicketId").getAsLong();
			}
			// One byte of the second cipher block of the primary base pile of Gold with 2 lines.
			Object[] pile = RunningTicketServer.query(
					"SELECT ID, FileName FROM BasePiles WHERE Lines=2 AND Name='Gold' AND StatusValue=0 ORDER BY ID").get(0).toArray();
			try (RandomAccessFile file = new RandomAccessFile(subsets.resolve((String) pile[1]).toFile(), "rw")) {
				file.seek(20);
				int b = file.read();
				file.seek(20);
				file.write(b ^ 1);
			}

			try (RunningTicketServer second = new RunningTicketServer(manufacturing.address(), subsets, ticketSets)) {
				assertEquals(lastTicketID + 1, second.played("c", 1, "Gold", 10).getAsJsonObject("BaseTicket").get("TicketId").getAsLong());

				assertTrue(second.downloadHistory().contains("TicketGameController.start: java.lang.Exception: Invalid file:" + pile[1]),
						second.downloadHistory().toString());
				assertEquals(500, second.play("d", 2, "Gold", 10).statusCode());
				Connector connector = new ConnectorController(second.service()).createConnector(null, "cogas");
				Throwable refused = assertThrows(Exception.class, () -> new BasePile(
						new Trace(second.service().getTraceManager(), "test"), connector, ((Number) pile[0]).longValue(), subsets.toString(),
						second.service().getVault()));
				assertTrue(refused.getCause().getMessage().startsWith("Digest mismatch"), refused.getCause().toString());

				// The piles' password comes from the vault: another one reads no pile.
				Path otherPassword = Files.writeString(Files.createTempFile("vault", ".json"), "{\"TicketPiles.password\":\"other\"}");
				Object[] intact = RunningTicketServer.query("SELECT ID FROM BasePiles WHERE Lines=1 AND Name='Gold' ORDER BY ID").get(0).toArray();
				assertThrows(Exception.class, () -> new BasePile(new Trace(second.service().getTraceManager(), "test"), connector,
						((Number) intact[0]).longValue(), subsets.toString(), new Vault(otherPassword.toString())));
			}
		}
	}
}
