/*
 * Listens on a configured port, over plain TCP or TLS, on a scheduled task; tracks one
 * ServerConnection per remote port; and records statistics for handled requests. start schedules
 * run, which opens the listening socket through openServerSocket and loops on accept. stop sets
 * STOPPING and closes the socket so the blocked accept fails. needToExit, always called while
 * holding this object's monitor, then marks the server STOPPED, closes live connections and wakes
 * stop. The connection map, both ring buffers and the command meters are guarded by synchronizing
 * on this instance.
 */
package com.beldara.common.tp.net;

import com.beldara.common.tp.messages.Context;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.ralledor.collections.RingBuffer;
import org.ralledor.concurrent.RunState;
import org.ralledor.concurrent.Synchronization;
import org.ralledor.core.MultiException;
import org.ralledor.frameworks.CoreEnvironment;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.logging.Item;
import org.ralledor.logging.Level;
import org.ralledor.metrics.LongValueMeter;
import org.ralledor.metrics.RateMeter;
import org.ralledor.net.SocketUtils;
import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceRunnable;
import org.ralledor.utils.Utils;

public class Server {
	private final ServerApplication application;
	private ServerSocket serverSocket;
	/**
	 * Goes from STOPPED to RUNNING in start and from RUNNING to STOPPING in stop. Only needToExit
	 * moves it from STOPPING to STOPPED.
	 */
	private RunState runState;
	/**
	 * Keyed by the peer's remote port from Socket.getPort, not by the local port. Two clients
	 * using the same source port therefore collide, and the newer one replaces the older.
	 */
	private final HashMap<Integer, ServerConnection> connections;
	/**
	 * History of connections that left the map, either by removeConnection or by being replaced in
	 * run.
	 */
	private final RingBuffer<ServerConnection> lastConnections;
	private final HashMap<String, LongValueMeter> commandMeters;
	private final RingBuffer<Context> lastMessages;
	private final RateMeter rateMeter;
	private final Messaging controller;
	/**
	 * Size handed to each new ServerConnection, read once in the constructor.
	 */
	private int connectionLastMessageBufferSize;
	private final Charset charset;
	private final String xmlEncodingOverride;

	/**
	 * Reads three sizes from configuration, with defaults of 100 for per-connection message
	 * history, 1000 for recent messages and 100 for connection history. No socket is opened here,
	 * and the state starts as STOPPED.
	 */
	public Server(ServerApplication application, Messaging controller, Charset charset, String xmlEncodingOverride) {
		this.charset = charset;
		this.xmlEncodingOverride = xmlEncodingOverride;
		connectionLastMessageBufferSize = application.getConfiguration()
				.getIntegerValue("Application.Tp.server.lastMessageBufferSize", 100);

		int bufferSize = application.getConfiguration().getIntegerValue("Application.Tp.server.bufferSize", 1000);
		lastMessages = new RingBuffer<Context>(new Context[bufferSize]);

		commandMeters = new HashMap<String, LongValueMeter>();
		this.application = application;
		this.runState = RunState.STOPPED;
		this.connections = new HashMap<Integer, ServerConnection>();
		this.controller = controller;
		this.rateMeter = new RateMeter();
		int lastConnectionBufferSize = application.getConfiguration()
				.getIntegerValue("Application.Tp.server.lastConnectionBufferSize", 100);
		this.lastConnections = new RingBuffer<ServerConnection>(new ServerConnection[lastConnectionBufferSize]);
	}

	/**
	 * Calling stop first makes a restart wait until any earlier accept loop has reached STOPPED.
	 * Without that, a second loop could be scheduled while the first still holds the port.
	 */
	public void start() throws IOException {
		String categoryOverride = getClass().getSimpleName();
		stop();
		runState = RunState.RUNNING;

		// run the accept loop as a scheduled task
		application.getMultiTaskScheduler().schedule(null, categoryOverride,
				new TraceRunnable[] { parent -> run(parent) });
	}

	/**
	 * Does nothing unless the state is RUNNING. Closing the listening socket makes the pending
	 * accept throw, which sends run into needToExit. If run has not yet published its socket,
	 * serverSocket is null here, and run's check right after opening handles the stop instead.
	 */
	public void stop() throws IOException {
		synchronized (this) {
			if (runState == RunState.RUNNING) {
				runState = RunState.STOPPING;
				if (serverSocket != null && !serverSocket.isClosed()) {
					serverSocket.close();
				}
				Synchronization.waitForNoThrow(this, () -> runState == RunState.STOPPED);
			}
		}
	}

	private ServerSocket openServerSocket() throws Throwable {
		getServerApplication().getSourceEventBoard().set("Security:jdk.tls.disabledAlgorithms",
				Security.getProperty("jdk.tls.disabledAlgorithms"));

		int backlog = application.getConfiguration().getIntegerValue("Application.Tp.server.backlog", 5);

		int port = application.getConfiguration().getIntegerValue("Application.Tp.server.port", 10020);
		// With useSsl set to false, a plain socket is returned and every TLS setting below is
		// ignored.
		boolean useSsl = application.getConfiguration().getBooleanValue("Application.Tp.server.useSsl", true);
		if (!useSsl) {
			return new ServerSocket(port, backlog);
		}
		String tls = application.getConfiguration().getValue("Application.Tp.server.tls", "TLS");
		String[] protocols = application.getConfiguration().<String[]>getJSONObject(
				"Application.remoteSystem.ssl.protocols", null, String[].class);

		// The key managers and the trust managers read the same TrustManager.keyStorePath,
		// keyStorePassword and algorithm keys, so one store serves both roles. Only the key
		// password has its own vault entry, KeyManager.password. When the path is unset, nulls are
		// passed on.
		String keyManagerKeyStorePath = application.getConfiguration().getValue("TrustManager.keyStorePath");
		String keyManagerKeyStorePassword = null;
		String keyManagerAlgorithm = null;
		String keyManagerPassword = null;
		if (keyManagerKeyStorePath != null) {
			keyManagerPassword = application.getVault().get("KeyManager.password");
			keyManagerKeyStorePassword = application.getVault().get("TrustManager.keyStorePassword");
			keyManagerAlgorithm = application.getConfiguration().getValue("TrustManager.algorithm",
					TrustManagerFactory.getDefaultAlgorithm());
		}

		KeyManager[] keyManagers = SocketUtils.getKeyManagers(keyManagerKeyStorePassword, keyManagerKeyStorePath,
				keyManagerPassword, keyManagerAlgorithm);

		String trustManagerKeyStorePath = application.getConfiguration().getValue("TrustManager.keyStorePath");
		String trustManagerKeyStorePassword = null;
		String trustManagerAlgorithm = null;
		if (trustManagerKeyStorePath != null) {
			trustManagerKeyStorePassword = application.getVault().get("TrustManager.keyStorePassword");
			trustManagerAlgorithm = application.getConfiguration().getValue("TrustManager.algorithm",
					TrustManagerFactory.getDefaultAlgorithm());
		}

		TrustManager[] trustManagers = SocketUtils.getTrustManagers(trustManagerKeyStorePassword,
				trustManagerKeyStorePath, trustManagerAlgorithm);

		SSLContext context = SSLContext.getInstance(tls);
		context.init(keyManagers, trustManagers, new SecureRandom());

		SSLServerSocketFactory factory = context.getServerSocketFactory();
		String[] suites = factory.getSupportedCipherSuites();

		// publish the available cipher suites
		CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLServerSocketFactory.getDefaultCipherSuites",
				Utils.combine(factory.getDefaultCipherSuites(), ", "));

		CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLServerSocketFactory.getSupportedCipherSuites",
				Utils.combine(factory.getSupportedCipherSuites(), ", "));

		application.getLogger().log(Level.NOTICE, "SupportedCipherSuites", new Item("Suites", Utils.combine(suites, ",")));

		SSLServerSocket serverSocket = (SSLServerSocket) factory.createServerSocket(port, backlog);

		CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLServerSocket.getSupportedCipherSuites",
				Utils.combine(serverSocket.getSupportedCipherSuites(), ", "));

		CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLServerSocket.getEnabledCipherSuites",
				Utils.combine(serverSocket.getEnabledCipherSuites(), ", "));

		CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLServerSocket.getSupportedProtocols",
				Utils.combine(serverSocket.getSupportedProtocols(), ", "));

		// The enabled protocols are replaced only when the JSON setting is present; otherwise the
		// socket keeps its own defaults.
		if (protocols != null) {
			serverSocket.setEnabledProtocols(protocols);
		}

		CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLServerSocket.getEnabledProtocols",
				Utils.combine(serverSocket.getEnabledProtocols(), ", "));

		// Clients must present a certificate exactly when TrustManager.keyStorePath is configured.
		// Otherwise client authentication stays at the JSSE default, which is not required.
		if (trustManagerKeyStorePath != null) {
			serverSocket.setNeedClientAuth(true);
		}

		return serverSocket;
	}

	/**
	 * Must run while holding this object's monitor, because notifyAll throws
	 * IllegalMonitorStateException otherwise. The state is set to STOPPED and notifyAll is called
	 * before any close failures are rethrown as a MultiException. That order means stop is still
	 * released even if some connection fails to close.
	 */
	private boolean needToExit() throws Exception {
		if (runState == RunState.STOPPING) {
			if (this.serverSocket != null) {
				this.serverSocket.close();
				this.serverSocket = null;
			}
			runState = RunState.STOPPED;
			ArrayList<Throwable> throwables = new ArrayList<>();
			for (ServerConnection connection : this.connections.values()) {
				try {
					connection.closeSocket();
				} catch (Throwable t) {
					throwables.add(t);
				}
			}
			this.notifyAll();
			if (throwables.size() > 0) {
				throw new MultiException(throwables);
			}
			return true;
		}
		return false;
	}

	/**
	 * A port with no live connection is ignored, and nothing is added to the history.
	 */
	public void removeConnection(int port) {
		synchronized (this) {
			ServerConnection old = this.connections.remove(port);
			if (old != null) {
				lastConnections.add(old);
			}
		}
	}

	/**
	 * The outer loop retries opening the socket after a failure, and the inner loop accepts
	 * clients until accept throws. Both exit paths go through needToExit while holding the lock.
	 */
	private void run(Trace parent) throws Exception {
		while (true) {
			// try-with-resources closes the listening socket on every exit, including return.
			// After a failed open or accept, the outer loop reopens the socket a second later.
			try (ServerSocket serverSocket = openServerSocket()) {
				synchronized (this) {
					this.serverSocket = serverSocket;
					// Handles a stop that arrived while the socket was being opened, when stop
					// found serverSocket null and could not close it.
					if (needToExit()) {
						return;
					}
				}

				while (true) {
					// Blocks until a client connects or stop closes this socket.
					Socket socket = serverSocket.accept();
					int port = socket.getPort();
					ServerConnection existing = null;
					synchronized (this) {
						if (needToExit()) {
							return;
						}

						// add the new connection to the hash
						existing = connections.put(port,
								new ServerConnection(parent, socket, this, connectionLastMessageBufferSize, charset,
										xmlEncodingOverride));

						// The displaced connection keeps a history entry even though the new one
						// reuses its key.
						if (existing != null) {
							lastConnections.add(existing);
						}
					}
					// close any previously existing connection on the same port
					if (existing != null) {
						// The old connection's socket is closed only after the server lock has
						// been released.
						existing.closeSocket();
					}
				}
			} catch (Throwable t) {
				// Logs the failure, then returns if a stop is pending. Otherwise wait(1000)
				// releases the monitor for up to a second, so stop, report and the getters can
				// proceed, before the outer loop reopens the socket.
				application.getLogger().log(t);
				synchronized (this) {
					if (needToExit()) {
						return;
					}
					this.wait(1000);
				}
			}
		}
	}

	public Messaging getController() {
		return this.controller;
	}

	public ServerApplication getServerApplication() {
		return application;
	}

	public ServerConnection[] getConnectionSnapshot() {
		synchronized (this) {
			return connections.values().toArray(new ServerConnection[connections.size()]);
		}
	}

	/**
	 * The rate meter is updated outside the lock. The recent-message ring and the per-command
	 * meter are updated inside it. A meter is created the first time a command name is seen, so
	 * two requests named "Balance" taking 3,000 ns and 5,000 ns both feed one meter.
	 */
	public void report(Context context, long durationNs) {
		this.rateMeter.increment();
		synchronized (this) {
			this.lastMessages.add(context);
			LongValueMeter meter = this.commandMeters.get(context.getRequestMessage().getCommand());
			if (meter == null) {
				meter = new LongValueMeter();
				this.commandMeters.put(context.getRequestMessage().getCommand(), meter);
			}
			meter.update(durationNs);
		}
	}

	public RateMeter getRateMeter() {
		return rateMeter;
	}

	/**
	 * The HashMap copy constructor copies references, so the returned map can be changed freely,
	 * but its meters are the live ones.
	 */
	public Map<String, LongValueMeter> getCommandMetersSnapshot() {
		synchronized (this) {
			return new HashMap<String, LongValueMeter>(commandMeters);
		}
	}

	public ServerConnection getConnection(int port) {
		synchronized (this) {
			return this.connections.get(port);
		}
	}

	public ServerConnection[] getLastConnectionSnapshot() {
		synchronized (this) {
			List<ServerConnection> list = lastConnections.getSnapshot();
			return list.toArray(new ServerConnection[list.size()]);
		}
	}

	/**
	 * Searches a snapshot, so no lock is held during the loop. Both the connect time and the port
	 * must match, because the same port can appear several times in the history. Returns null if
	 * there is no match.
	 */
	public ServerConnection getLastConnection(long connected, int port) {
		for (ServerConnection connection : getLastConnectionSnapshot()) {
			if (connection.getConnected() == connected && connection.getPort() == port) {
				return connection;
			}
		}
		return null;
	}

	public Context[] getLastMessages() {
		synchronized (this) {
			List<Context> list = lastMessages.getSnapshot();
			return list.toArray(new Context[list.size()]);
		}
	}
}
