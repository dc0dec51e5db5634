/*
 * A stand-in for the CAS, the central alert and variable service that common.cas.ProxyController relays
 * to (the end point of the setting Application.CAS.serviceEndPointConfiguration of the components'
 * example): POST /cas/message (a Message {ImpactLevel, Subject, Body} as JSON) and POST /cas/beat, each
 * with the query serverApplicationName, serverHostName, clientApplicationName, clientHostName (and
 * impactLevel for a beat), which it keeps; GET /cas/variable/String|Double|Long?name=... answers the value
 * of the variable from the table a tester sets with define(...) as a JSON string or number, 404 when the
 * table has none of that type; POST /cas/variables/get?name=... with Field[] {Name, Type} answers one
 * Result {defined, value} a field, the variable name.Name of the table, defined when it holds one of the
 * field's type.
 */
package stubs.cas;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import stubs.http.LocalHttpStandIn;

/** The CAS on a local port (0 = a free one); close() stops it. */
public final class CasStandIn extends LocalHttpStandIn {

	/** A message or beat as received: its query and, for a message, its JSON body. */
	public static final class Received {
		public final Map<String, String> query;
		public final JsonObject message;

		Received(Map<String, String> query, JsonObject message) {
			this.query = query;
			this.message = message;
		}
	}

	private final Map<String, String> variables = new ConcurrentHashMap<>();
	private final List<Received> messages = new CopyOnWriteArrayList<>();
	private final List<Received> beats = new CopyOnWriteArrayList<>();

	public CasStandIn(int port) throws IOException {
		super(port, "/cas/");
	}

	/** Sets the variable's value (its text; a Double or Long is that number written out). */
	public void define(String name, String value) {
		variables.put(name, value);
	}

	public List<Received> messages() {
		return new ArrayList<>(messages);
	}

	public List<Received> beats() {
		return new ArrayList<>(beats);
	}

	@Override
	protected void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (method.equals("POST") && path.equals("/cas/message")) {
				messages.add(new Received(query, JsonParser.parseString(body).getAsJsonObject()));
				reply(exchange, 200, null);
			} else if (method.equals("POST") && path.equals("/cas/beat")) {
				beats.add(new Received(query, null));
				reply(exchange, 200, null);
			} else if (method.equals("GET") && path.startsWith("/cas/variable/")) {
				JsonElement value = typed(variables.get(query.get("name")), path.substring("/cas/variable/".length()));
				reply(exchange, value == null ? 404 : 200, value == null ? null : value.toString());
			} else if (method.equals("POST") && path.equals("/cas/variables/get")) {
				JsonArray results = new JsonArray();
				for (JsonElement field : JsonParser.parseString(body).getAsJsonArray()) {
					JsonObject f = field.getAsJsonObject();
					String value = variables.get(query.get("name") + "." + f.get("Name").getAsString());
					JsonObject result = new JsonObject();
					boolean defined = typed(value, f.get("Type").getAsString()) != null;
					result.addProperty("defined", defined);
					if (defined)
						result.addProperty("value", value);
					results.add(result);
				}
				reply(exchange, 200, results.toString());
			} else {
				reply(exchange, 404, null);
			}
		} catch (RuntimeException e) {
			reply(exchange, 400, new JsonPrimitive(String.valueOf(e.getMessage())).toString());
		}
	}

	/** The value as JSON of the type (String, Double or Long), or null when it is not one. */
	private static JsonElement typed(String value, String type) {
		if (value == null)
			return null;
		try {
			switch (type) {
			case "String":
				return new JsonPrimitive(value);
			case "Double":
				return new JsonPrimitive(Double.parseDouble(value));
			case "Long":
				return new JsonPrimitive(Long.parseLong(value));
			default:
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return query;
	}
}
