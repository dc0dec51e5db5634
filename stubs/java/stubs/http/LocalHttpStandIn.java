/*
 * The HTTP server part shared by the stand-ins for outside HTTP services (stubs.cas for the CAS,
 * stubs.notification for the notification service, stubs.licensing for the licence server): a server
 * on a loopback port that hands every request under a path to the stand-in.
 */
package stubs.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** A server on a loopback port (0 = a free one) that calls answer for each request under the path; close() stops it. */
public abstract class LocalHttpStandIn implements AutoCloseable {

	private final HttpServer server;

	protected LocalHttpStandIn(int port, String path) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path, this::answer);
		server.start();
	}

	protected abstract void answer(HttpExchange exchange) throws IOException;

	/** The base address, for the end point setting. */
	public String address() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Sends the status and the JSON text, if any. */
	protected static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
