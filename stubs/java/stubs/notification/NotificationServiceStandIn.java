/*
 * A stand-in for the notification service that common.notification.NotificationListener polls (the end
 * point of the setting Application.Notifications.serviceEndPointConfiguration): POST /notifications/poll
 * with a ListenerRegistration {siteName, hostName, endPoint} as JSON answers, as a JSON array, the
 * notifications queued for that site, each once, and keeps the registrations it got.
 */
package stubs.notification;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import stubs.http.LocalHttpStandIn;

/** The notification service on a local port (0 = a free one); close() stops it. */
public final class NotificationServiceStandIn extends LocalHttpStandIn {

	private final Map<String, ConcurrentLinkedQueue<JsonObject>> queues = new ConcurrentHashMap<>();
	private final List<JsonObject> registrations = new CopyOnWriteArrayList<>();

	public NotificationServiceStandIn(int port) throws IOException {
		super(port, "/notifications/poll");
	}

	/** Queues a notification (a JSON object: Type, TypeCode, Created, Vendor, GameTerminal, PIN, ID, Message) for the site. */
	public void queue(String siteName, String notification) {
		queues.computeIfAbsent(siteName, s -> new ConcurrentLinkedQueue<>()).add(JsonParser.parseString(notification).getAsJsonObject());
	}

	/** The registrations of the polls so far. */
	public List<JsonObject> registrations() {
		return new ArrayList<>(registrations);
	}

	@Override
	protected void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		JsonArray answer = new JsonArray();
		try {
			if (!exchange.getRequestMethod().equals("POST"))
				throw new IllegalArgumentException("POST only");
			JsonObject registration = JsonParser.parseString(
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			registrations.add(registration);
			ConcurrentLinkedQueue<JsonObject> queue = queues.get(registration.get("siteName").getAsString());
			for (JsonObject notification; queue != null && (notification = queue.poll()) != null;)
				answer.add(notification);
		} catch (RuntimeException e) {
			status = 400;
		}
		reply(exchange, status, answer.toString());
	}
}
