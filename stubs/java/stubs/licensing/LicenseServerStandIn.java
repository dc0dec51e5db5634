/*
 * A stand-in for the licence server that common.security.RemoteManagementLicenseSecurityFilter asks (the
 * end point of the setting Application.Licensing.serviceEndPointConfiguration): POST /license/authenticate
 * (AuthenticateRequest {name, hostName, macAddress}) and POST /license/request (LicenseRequest). It ALWAYS
 * refuses, with 403 and no challenge and no licence, so the filter stays locked; it keeps the requests it
 * got.
 */
package stubs.licensing;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;

import stubs.http.LocalHttpStandIn;

/** The licence server on a local port (0 = a free one); close() stops it. */
public final class LicenseServerStandIn extends LocalHttpStandIn {

	private final List<String> requests = new CopyOnWriteArrayList<>();

	public LicenseServerStandIn(int port) throws IOException {
		super(port, "/license/");
	}

	/** The requests refused so far: the path, a space and the JSON body. */
	public List<String> requests() {
		return new ArrayList<>(requests);
	}

	@Override
	protected void answer(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		reply(exchange, 403, "\"No licence for this site\"");
	}
}
