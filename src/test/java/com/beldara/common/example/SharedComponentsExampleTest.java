/*
 * Runs the shared components example as its main would, with CasStandIn,
 * NotificationServiceStandIn and LicenseServerStandIn on free ports and named in a temporary
 * configuration. The tests talk to it over HTTP on the private, public and operator transports.
 * System.out is copied into LOG so that tests can assert what the example printed, and await polls
 * for results that arrive from background timers. All tests share one example and one set of
 * servers, so site variables, CAS records and logged text carry over from test to test.
 */
package com.beldara.common.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.beldara.common.notification.NotificationListener;
import com.beldara.common.siteVariables.SiteVariable;
import com.beldara.common.siteVariables.SiteVariables;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.http.server.HttpTransport;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.Utils;

import stubs.cas.CasStandIn;
import stubs.cas.CasStandIn.Received;
import stubs.licensing.LicenseServerStandIn;
import stubs.notification.NotificationServiceStandIn;

/**
 * The example as its main starts it, on free ports, beside its stand-ins, each job over HTTP.
 */
class SharedComponentsExampleTest {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	/** What the example logs, besides System.out. */
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

	private static CasStandIn cas;
	private static NotificationServiceStandIn notifications;
	private static LicenseServerStandIn licenses;
	private static Path configuration;
	/**
	 * start() sets runner and example, and run() sets them again on each start, so after a restart
	 * they refer to the new instance that later tests and stop() use.
	 */
	private static ServerApplicationRunner runner;
	private static SharedComponentsExample example;

	@BeforeAll
	static void start() throws Throwable {
		PrintStream out = System.out;
		// Each byte goes to the previous System.out and into LOG; the true argument makes println
		// flush.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				// The lock guards LOG because the example's threads print while tests read it
				// through log().
				synchronized (LOG) {
					LOG.write(b);
				}
			}
		}, true));
		// Port 0 makes each server bind a free port; their address() values go into the
		// configuration below.
		cas = new CasStandIn(0);
		notifications = new NotificationServiceStandIn(0);
		licenses = new LicenseServerStandIn(0);
		configuration = Files.createTempFile("example", ".json");
		// The configuration holds site variables at version 5, CAS beats every 200 ms, a
		// notification poll every 200 ms, the licensing key and endpoint, a MAC override, and port
		// 0 for all three transports.
		Files.writeString(configuration, "{\"Application\":{\"Site\":\"test-site\","
				+ "\"SiteVariables\":{\"version\":5,\"variables\":[{\"name\":\"a\",\"value\":\"1\"},{\"name\":\"b\",\"value\":\"2\"}]},"
				+ "\"CAS\":{\"serviceEndPointConfiguration\":\"" + cas.address() + "\",\"beatIntervalMs\":200},"
				+ "\"Notifications\":{\"serviceEndPointConfiguration\":\"" + notifications.address() + "\"},\"notification\":{\"pollMs\":200},"
				+ "\"Licensing\":{\"publicKeyFile\":\"examples/java/com/beldara/common/example/site.key\",\"serviceEndPointConfiguration\":\""
				+ licenses.address() + "\"},\"debug\":{\"macAddressOverride\":\"02-00-00-00-00-17\"}},"
				+ "\"Transport\":{\"operator\":{\"port\":0},\"public\":{\"port\":0},\"private\":{\"port\":0}}}");
		run();
	}

	private static void run() throws Throwable {
		runner = new ServerApplicationRunner();
		// The callback builds the example from the runner's environment and operator server and
		// stores it in the static field the helpers use.
		runner.<SharedComponentsExample, SharedComponentsExample.ExampleSession>run(new String[] { configuration.toString() },
				(coreEnvironment, operatorServer) -> example = new SharedComponentsExample(coreEnvironment, operatorServer));
	}

	@AfterAll
	static void stop() {
		// The runner is stopped before the servers it calls are closed.
		runner.stop();
		cas.close();
		notifications.close();
		licenses.close();
	}

	private static HttpResponse<String> send(HttpTransport transport, String path, String json) throws Exception {
		// The transports were configured with port 0, so the port actually bound is read from the
		// transport.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + transport.getPorts()[0] + path));
		// A null body sends a GET; any other body, even an empty one, is POSTed as JSON.
		if (json != null) {
			request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> internal(String path, String json) throws Exception {
		return send(example.getPrivateTransport(), path, json);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks every 50 ms for up to 10 seconds, and fails with "timed out" once the deadline
		// passes.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
		}
	}

	private static String log() {
		synchronized (LOG) {
			return LOG.toString();
		}
	}

	private static int count(String text, String part) {
		// Pattern.quote takes the part literally, and limit -1 keeps trailing empty pieces, so
		// pieces minus one counts occurrences: "xaxa" split on "a" gives three pieces, so the
		// count is 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void siteVariablesAreReadAndReplacedOnlyByAHigherVersionAlsoAcrossARestart() throws Throwable {
		// An empty name list returns every variable; a list returns only the names that exist, so
		// "c" is left out.
		assertEquals("{\"variables\":[{\"name\":\"a\",\"value\":\"1\"},{\"name\":\"b\",\"value\":\"2\"}],\"version\":5}",
				internal("/site/variables", "[]").body());
		assertEquals("{\"variables\":[{\"name\":\"b\",\"value\":\"2\"}],\"version\":5}", internal("/site/variables", "[\"b\",\"c\"]").body());

		Trace trace = new Trace(example.getTraceManager(), "test");
		// Version 4 is lower than the current 5, so the update is ignored and "a" keeps "1".
		example.getSiteVariablesController().update(trace, new SiteVariables(4, new SiteVariable[] { new SiteVariable("a", "old") }));
		assertEquals("{\"variables\":[{\"name\":\"a\",\"value\":\"1\"}],\"version\":5}", internal("/site/variables", "[\"a\"]").body());
		// Version 6 replaces the whole set: "a" and "b" are gone and only "c" remains.
		example.getSiteVariablesController().update(trace, new SiteVariables(6, new SiteVariable[] { new SiteVariable("c", "3") }));
		assertEquals("{\"variables\":[{\"name\":\"c\",\"value\":\"3\"}],\"version\":6}", internal("/site/variables", "[\"a\",\"c\"]").body());

		// The view page shows the active set at version 6, while the local page still shows the
		// configured set at version 5.
		String view = send(example.getOperatorServer(), "/operator/siteVariables/view", null).body();
		assertTrue(view.contains("Version: 6") && view.contains(">c<") && !view.contains(">a<"), view);
		String local = send(example.getOperatorServer(), "/operator/siteVariables/local", null).body();
		assertTrue(local.contains("Version: 5") && local.contains(">a<") && local.contains(">b<"), local);

		// The store, not the configuration's version 5, decides after a restart.
		runner.stop();
		run();
		assertEquals("{\"variables\":[{\"name\":\"c\",\"value\":\"3\"}],\"version\":6}", internal("/site/variables", "[]").body());
	}

	@Test
	void theRelayCarriesMessagesBeatsAndLookupsToTheCasAndBeatsOnItsTimer() throws Throwable {
		// The CAS receives the JSON body and a query naming the server application and host, the
		// client name, and the caller's address as clientHostName.
		assertEquals(200, internal("/cas/message?clientApplicationName=tester", "{\"ImpactLevel\":\"Deferred\",\"Subject\":\"Low paper\",\"Body\":\"Printer 2\"}").statusCode());
		Received message = cas.messages().get(0);
		assertEquals("Low paper", message.message.get("Subject").getAsString());
		assertEquals("Deferred", message.message.get("ImpactLevel").getAsString());
		assertEquals("{serverApplicationName=sharedComponentsExample, serverHostName=" + Utils.getLocalHostName()
				+ ", clientApplicationName=tester, clientHostName=127.0.0.1}", message.query.toString());

		assertEquals(200, internal("/cas/beat?clientApplicationName=tester&impactLevel=Isolated", "").statusCode());
		assertTrue(cas.beats().stream().anyMatch(b -> "tester".equals(b.query.get("clientApplicationName"))
				&& "Isolated".equals(b.query.get("impactLevel")) && "127.0.0.1".equals(b.query.get("clientHostName"))));
		// Besides relaying, the example beats on its own timer as sharedComponentsExample at
		// Critical level; with the 200 ms interval, two such beats arrive well within the wait.
		await(() -> cas.beats().stream().filter(b -> "sharedComponentsExample".equals(b.query.get("clientApplicationName"))
				&& "Critical".equals(b.query.get("impactLevel"))).count() >= 2);

		cas.define("greeting", "hello");
		cas.define("rate", "0.25");
		cas.define("limit", "42");
		cas.define("PIN.tier", "3");
		cas.define("PIN.name", "gold");
		// The path chooses the type: a String comes back as quoted JSON, a Double or Long as a
		// bare number.
		assertEquals("\"hello\"", internal("/cas/variable/String?name=greeting&clientApplicationName=tester", null).body());
		assertEquals("0.25", internal("/cas/variable/Double?name=rate&clientApplicationName=tester", null).body());
		assertEquals("42", internal("/cas/variable/Long?name=limit&clientApplicationName=tester", null).body());
		// A batch lookup under the PIN prefix: tier is defined, name comes back undefined even
		// though the CAS holds it, as it is asked for as Long, and none does not exist.
		assertEquals("[{\"defined\":true,\"value\":\"3\"},{\"defined\":false},{\"defined\":false}]",
				internal("/cas/variables/get?name=PIN&clientApplicationName=tester",
						"[{\"Name\":\"tier\",\"Type\":\"Long\"},{\"Name\":\"name\",\"Type\":\"Long\"},{\"Name\":\"none\",\"Type\":\"String\"}]").body());
		// A status other than 200 comes back without a value.
		HttpResponse<String> unknown = internal("/cas/variable/Long?name=greeting&clientApplicationName=tester", null);
		assertEquals(404, unknown.statusCode());
		assertEquals("", unknown.body());
	}

	@Test
	void polledAndPushedNotificationsReachTheNotifyableEachOnce() throws Throwable {
		// Two notifications are for this site and one for another site, which the poll must never
		// deliver.
		notifications.queue("test-site", "{\"Type\":\"PinLocked\",\"TypeCode\":1,\"ID\":11,\"PIN\":\"12345678\",\"Message\":\"polled one\"}");
		notifications.queue("test-site", "{\"Type\":\"PinLocked\",\"TypeCode\":1,\"ID\":12,\"Message\":\"polled two\"}");
		notifications.queue("other-site", "{\"Type\":\"PinLocked\",\"TypeCode\":1,\"ID\":13,\"Message\":\"not ours\"}");
		// After the last notification shows up, the test waits three more poll registrations so
		// that any repeat delivery would reach the log before counting.
		await(() -> log().contains("polled two"));
		int polls = notifications.registrations().size();
		await(() -> notifications.registrations().size() >= polls + 3);
		// The log holds the notification as escaped JSON, hence the backslash-quoted pattern.
		assertEquals(1, count(log(), "\\\"ID\\\":11,\\\"Message\\\":\\\"polled one\\\""));
		assertEquals(1, count(log(), "polled two"));
		assertEquals(0, count(log(), "not ours"));
		// The poll registers under the Site name from the configuration.
		assertEquals("test-site", notifications.registrations().get(0).get("siteName").getAsString());

		// A notification pushed to the private transport's /listener/notify is logged the same
		// way.
		assertEquals(200, internal("/listener/notify", "[{\"Type\":\"PinLocked\",\"TypeCode\":1,\"ID\":14,\"Message\":\"pushed\"}]").statusCode());
		assertTrue(log().contains("\\\"ID\\\":14,\\\"Message\\\":\\\"pushed\\\""), log());
	}

	@Test
	void aPushThatNoHandlerTakesIsAnswered503() throws Throwable {
		// The example's handler fails on a body that holds no array.
		assertEquals(503, internal("/listener/notify", "null").statusCode());

		// A separate transport carrying only a NotificationListener built with null as its third
		// argument; even a well-formed push to it is answered 503.
		HttpTransport transport = new HttpTransport("test", example.getTraceManager(), example.getLogger(), 0);
		transport.registerHandlers(new NotificationListener(example, "test-site", null));
		transport.start();
		try {
			assertEquals(503, send(transport, "/listener/notify", "[{\"Type\":\"PinLocked\",\"TypeCode\":1,\"ID\":15}]").statusCode());
		} finally {
			// Stopped in finally so that its port is released even when the assertion fails.
			transport.stop();
		}
	}

	@Test
	void trustedSessionsAreLockedWhileTheLicenceServerRefuses() throws Throwable {
		// After an operator user is created, the test waits for the licence server's first
		// recorded request, an authenticate call carrying the site name and the configured MAC
		// override.
		send(example.getOperatorServer(), "/operator/users/create?user=ann&firstName=Ann&lastName=Lee&passwordA=secret&passwordB=secret", "");
		await(() -> licenses.requests().size() >= 1);
		String authenticate = licenses.requests().get(0);
		assertTrue(authenticate.startsWith("/license/authenticate {\"name\":\"example-site\",")
				&& authenticate.contains("\"macAddress\":\"02-00-00-00-00-17\""), authenticate);

		// While the licence server refuses, a request for a trusted session gets 423 with an empty
		// body.
		HttpResponse<String> response = send(example.getPublicServer(), "/trust/createSession?user=ann&timeZoneOffset=-300&webApp=true", "");
		assertEquals(423, response.statusCode());
		assertEquals("", response.body());
	}

}
