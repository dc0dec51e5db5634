package com.beldara.slot.tickets.dep;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.metrics.TraceHistorySample;
import org.ralledor.json.ObjectMapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The ticket game server as its main starts it, on free ports, the in-memory SQL Server stand-in and
 * the manufacturing service at the address given, whose piles' password the vault holds, with an HTTP
 * client for its private transport.
 */
final class RunningTicketServer implements AutoCloseable {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private final ServerApplicationRunner runner = new ServerApplicationRunner();
	private TicketGameService service;

	/** ticketSets: the JSON array of the setting Application.Tickets.ticketSets. */
	RunningTicketServer(String manufacturing, Path subsetDirectory, String ticketSets) throws Throwable {
		Path configuration = Files.createTempFile("tickets", ".json");
		Path vault = Files.writeString(Files.createTempFile("vault", ".json"), "{\"TicketPiles.password\":\"password1\"}");
		Files.writeString(configuration, "{\"Application\":{\"Tickets\":{\"manufacturing\":\"" + manufacturing
				+ "\",\"subsetDirectory\":\"" + subsetDirectory + "\",\"ticketSets\":" + ticketSets + "}},"
				+ "\"Vault.file\":\"" + vault + "\",\"Transport\":{\"operator\":{\"port\":0},\"private\":{\"port\":0}}}");
		runner.run(new String[] { configuration.toString() },
				(coreEnvironment, operatorServer) -> service = new TicketGameService(coreEnvironment, operatorServer));
	}

	TicketGameService service() {
		return service;
	}

	HttpResponse<String> get(String pathAndQuery) throws Exception {
		return CLIENT.send(HttpRequest.newBuilder(URI.create("http://localhost:" + service.getPrivateTransport().getPorts()[0] + pathAndQuery)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	HttpResponse<String> play(String uniqueID, long lines, String name, long denomination) throws Exception {
		return get("/tickets/play?uniqueID=" + uniqueID + "&lines=" + lines + "&name=" + name + "&denomination=" + denomination);
	}

	/** The play's answer, which must be 200. */
	JsonObject played(String uniqueID, long lines, String name, long denomination) throws Exception {
		HttpResponse<String> response = play(uniqueID, lines, name, denomination);
		if (response.statusCode() != 200)
			throw new AssertionError("status " + response.statusCode() + ": " + response.body());
		return JsonParser.parseString(response.body()).getAsJsonObject();
	}

	/** The download history, each trace as its category and, if it failed, ": " and the failure. */
	List<String> downloadHistory() {
		TraceHistorySample sample = service.getController().getDownloadTraceHistorySample();
		List<String> traces = new ArrayList<>();
		for (JsonElement element : JsonParser.parseString(ObjectMapper.writeObjectToString(sample)).getAsJsonObject().getAsJsonArray("traces")) {
			JsonObject trace = element.getAsJsonObject();
			traces.add(trace.get("category").getAsString() + (trace.has("failure") ? ": " + trace.get("failure").getAsString() : ""));
		}
		return traces;
	}

	TicketGamePlayGenerator generator(long lines, String name, long denomination) {
		for (TicketGamePlayGenerator generator : service.getController().getTicketPlayGeneratorSnapshot())
			if (generator.getLines() == lines && generator.getName().equals(name) && generator.getDenomination() == denomination)
				return generator;
		return null;
	}

	/** Waits until the generator holds a secondary base and bonus pile again. */
	static void awaitSecondaries(TicketGamePlayGenerator generator) throws InterruptedException {
		for (int i = 0; i < 500 && (generator.getStats().getSecondaryBaseSize() == null || generator.getStats().getSecondaryBonusSize() == null); i++)
			Thread.sleep(20);
	}

	/** The rows of a query on the default database of the SQL Server stand-in, each as its column values. */
	static List<List<Object>> query(String sql, Object... parameters) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlserver://localhost;databaseName=cogas");
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setObject(i + 1, parameters[i]);
			List<List<Object>> rows = new ArrayList<>();
			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					List<Object> row = new ArrayList<>();
					for (int c = 1; c <= resultSet.getMetaData().getColumnCount(); c++)
						row.add(resultSet.getObject(c));
					rows.add(row);
				}
			}
			return rows;
		}
	}

	@Override
	public void close() {
		runner.stop();
	}
}
