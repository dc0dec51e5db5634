/*
 * Runs the TP server application with one message handler, chosen once in onStart from
 * configuration: a relay over a ClientConnection when an upstream host is set, otherwise a bridge
 * over a JSON client. main hands this constructor to ServerApplicationRunner, which supplies the
 * core environment and the operator transport. onStart builds the handler before the Server that
 * uses it and then starts that server. onStop assumes onStart has run: it stops the server and
 * closes the upstream connection only if one was opened.
 */
package com.beldara.common.tp.net;

import java.nio.charset.StandardCharsets;

import org.ralledor.configuration.Configuration;
import org.ralledor.frameworks.CoreEnvironment;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.frameworks.ServerApplicationUtils;
import org.ralledor.http.server.HttpTransport;
import org.ralledor.tracing.Trace;

/**
 * The TP/XML gateway for gaming machines: a Server on Application.Tp.server.port that answers each machine
 * through JSONClientRemoteProcessor, the bridge to the cogas JSON API named by
 * Application.Tp.cogas.serviceEndPointConfiguration, or, when Application.Tp.upstream.host names another TP
 * server, through ClientConnectionRemoteProcessor, a relay to it.
 */
public class Gateway extends ServerApplication {
	private Server server;

	private Messaging processor;

	private ClientConnection upstream;

	static public void main(String[] args) throws Throwable {
		new ServerApplicationRunner().run(args, (coreEnvironment, operatorServer) -> new Gateway(coreEnvironment, operatorServer));
	}

	public Gateway(CoreEnvironment coreEnvironment, HttpTransport operatorServer) {
		super("tp", coreEnvironment, operatorServer);
	}

	@Override
	public void onStart(Trace parent) throws Throwable {
		Configuration configuration = getConfiguration();
		// Any non-null host selects the relay. When their keys are absent, the port defaults to
		// 10020, the retries to 2 and the timeout to 10000 ms.
		String upstreamHost = configuration.getValue("Application.Tp.upstream.host");
		if (upstreamHost != null) {
			upstream = new ClientConnection(getMultiTaskScheduler(), StandardCharsets.UTF_8, null, upstreamHost,
					configuration.getIntegerValue("Application.Tp.upstream.port", 10020),
					configuration.getIntegerValue("Application.Tp.upstream.retries", 2),
					configuration.getLongValue("Application.Tp.upstream.timeoutMs", 10000),
					new ServiceMessageLogging(getLogger("ClientConnection")));
			processor = new ClientConnectionRemoteProcessor(upstream);
		} else {
			processor = new JSONClientRemoteProcessor(
					ServerApplicationUtils.createJSONClient(this, "Application.Tp.cogas.serviceEndPointConfiguration"),
					configuration.getLongValue("Application.Tp.vendorID", 1),
					configuration.getValue("Application.Tp.systemVersion", "1.0"),
					configuration.getLongValue("Application.Tp.heartBeatRateMilliseconds", 60000),
					configuration.getValue("Application.Tp.notificationEndPoint"));
		}
		// Both modes feed the same Server, so only the processor differs between relay and bridge.
		server = new Server(this, processor, StandardCharsets.UTF_8, null);
		server.start();
	}

	@Override
	public void onStop() throws Throwable {
		// The server stops taking messages before the connection they are relayed over closes.
		server.stop();
		if (upstream != null) {
			upstream.close();
		}
	}

	/**
	 * The running server, whose monitoring calls show the traffic.
	 */
	public Server getServer() {
		return server;
	}

	/**
	 * The bridge or the relay the server answers through.
	 */
	public Messaging getProcessor() {
		return processor;
	}
}
