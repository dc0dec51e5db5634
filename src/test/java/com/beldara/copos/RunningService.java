/*
 * Starts the service once, on the first call to start, and gives the test classes shared HTTP
 * helpers. start writes a temporary JSON configuration with the zone and port 0 for every
 * transport, then runs the server runner. The runner's factory callback assigns the service field.
 * Every helper calls start, so whichever test call comes first launches the service. get, post and
 * postJson target the first public port and operator targets the first operator port. createUser
 * and login together produce the X-Token value the other helpers send as a cookie.
 */
package com.beldara.copos;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.ralledor.frameworks.ServerApplicationRunner;

/**
 * The service as its main starts it, on free ports and the in-memory SQL Server stand-in, once for a test
 * class, with an HTTP client for its public and operator servers.
 */
final class RunningService {

	/**
	 * One client serves every request; it has no cookie handler, so a session reaches the server
	 * only through the token argument.
	 */
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static Service service;

	/** Further settings of the Application object (",\"key\":value..."), for a test class that sets them before the start. */
	static String applicationSettings = "";

	/**
	 * synchronized so that two simultaneous first calls cannot each start a service.
	 */
	static synchronized Service start() throws Throwable {
		if (service == null) {
			Path configuration = Files.createTempFile("configuration", ".json");
			// Port 0 lets the system choose free ports; callers read the chosen ones from
			// getPorts()[0].
			Files.writeString(configuration, "{\"Application\":{\"TimeZone\":\"America/Chicago\"" + applicationSettings + "},"
					+ "\"Transport\":{\"operator\":{\"port\":0},\"public\":{\"port\":0},\"private\":{\"port\":0}}}");
			// The factory lambda is where service gets assigned; start returns whatever it holds
			// once run returns.
			new ServerApplicationRunner().<Service, UserSession>run(new String[] { configuration.toString() },
					(coreEnvironment, operatorServer) -> service = new Service(coreEnvironment, operatorServer));
		}
		return service;
	}

	static String form(String... namesAndValues) {
		StringBuilder b = new StringBuilder();
		// Arguments are name and value pairs; an odd count throws at namesAndValues[i + 1]. Only
		// values are encoded, so form("a", "x y", "b", "1") gives "a=x+y&b=1".
		for (int i = 0; i < namesAndValues.length; i += 2) {
			b.append(b.length() > 0 ? "&" : "").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
		}
		return b.toString();
	}

	private static HttpResponse<String> send(int port, String path, String token, String contentType, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
		// A null token sends no cookie.
		if (token != null) {
			request.header("Cookie", "X-Token=" + token);
		}
		// A null body leaves the request a GET; otherwise it is a POST with the given content
		// type.
		if (body != null) {
			request.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body));
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> get(String path, String token) throws Throwable {
		return send(start().getPublicServer().getPorts()[0], path, token, null, null);
	}

	static HttpResponse<String> post(String path, String token, String form) throws Throwable {
		return send(start().getPublicServer().getPorts()[0], path, token, "application/x-www-form-urlencoded", form);
	}

	static HttpResponse<String> postJson(String path, String json) throws Throwable {
		return send(start().getPublicServer().getPorts()[0], path, null, "application/json", json);
	}

	static HttpResponse<String> operator(String path, String form) throws Throwable {
		return send(start().getOperatorServer().getPorts()[0], path, null, "application/x-www-form-urlencoded", form);
	}

	/**
	 * Creates a staff user on the operator page with the given roles (such as "Clerk").
	 */
	static void createUser(String user, String password, String... roles) throws Throwable {
		// Both password fields get the same value.
		StringBuilder form = new StringBuilder(form("user", user, "firstName", "First", "lastName", "Last", "passwordA", password, "passwordB", password));
		for (String role : roles) {
			// Each role is appended as a ticked checkbox such as "Manager=on".
			form.append('&').append(role).append("=on");
		}
		operator("/operator/users/create", form.toString());
	}

	/**
	 * Logs in on the clerk station and returns the session token its cookie carries, or null.
	 */
	static String login(String user, String password) throws Throwable {
		HttpResponse<String> response = post("/record/login/do", null, form("user", user, "password", password));
		// For "X-Token=abc; Path=/", substring(8) drops "X-Token=" and splitting at ";" leaves
		// "abc"; a response without that cookie gives null.
		return response.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("X-Token=")).map(c -> c.substring(8).split(";")[0])
				.findFirst().orElse(null);
	}

}
