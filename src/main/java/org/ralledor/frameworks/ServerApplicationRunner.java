/*
 * run reads the configuration and the vault, then, under the object's lock, creates the
 * CoreEnvironment and registers a shutdown hook bound to stop; the environment field also marks
 * that run was called. Startup goes operator transport, factory, onStart, then the public and
 * private transports. Any throwable along the way closes the trace, calls stop and is rethrown.
 * The started and stopped flags, set under the lock, keep stop and a late-finishing run in step:
 * stop calls onStop only after onStart completed, and run stops if stop came first.
 */
package org.ralledor.frameworks;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.ralledor.configuration.Configuration;
import org.ralledor.http.server.HttpTransport;
import org.ralledor.logging.Item;
import org.ralledor.logging.Level;
import org.ralledor.logging.Logger;
import org.ralledor.security.Vault;
import org.ralledor.services.Session;
import org.ralledor.services.SessionServerApplication;
import org.ralledor.tracing.Trace;

/**
 * Starts a server application and stops it when the process ends. args[0] is the JSON configuration
 * file; its key Vault.file names the vault (a JSON object file; without the key the vault is empty). The
 * operator transport (Transport.operator.port, default 8081) starts before the application is made;
 * the private transport, and the public one of a SessionServerApplication, start after its onStart. run returns once everything runs; the
 * transports' threads keep the process alive until a JVM shutdown, which calls stop().
 */
public class ServerApplicationRunner {

	private CoreEnvironment environment;
	private HttpTransport operatorServer;
	private ServerApplication application;
	private boolean started;
	private boolean stopped;
	private Thread shutdownHook;

	public <APP extends ServerApplication, SESSION extends Session> void run(String[] args, ApplicationFactory<APP> factory)
			throws Throwable {
		if (args == null || args.length < 1) {
			throw new IllegalArgumentException("Usage: <configuration file>");
		}
		Configuration configuration = Configuration.read(args[0]);
		// Both files are read before the lock, so a missing or malformed file fails before any
		// environment or hook exists.
		Vault vault = readVault(configuration.getValue("Vault.file"));
		Trace trace;
		synchronized (this) {
			// A second run on the same runner throws, even after stop, because environment is
			// never reset.
			if (environment != null) {
				throw new IllegalStateException("Already run");
			}
			environment = new CoreEnvironment(configuration, vault);
			trace = new Trace(environment.getTraceManager(), "ServerApplicationRunner.run");
			// The hook thread is kept so stop can tell whether it is running on it.
			shutdownHook = new Thread(this::stop, "ServerApplicationRunner.shutdown");
			Runtime.getRuntime().addShutdownHook(shutdownHook);
		}
		try {
			int operatorPort = configuration.getIntegerValue("Transport.operator.port", 8081);
			HttpTransport operatorServer = new HttpTransport("operator", environment.getTraceManager(),
					environment.getLogger("HttpTransport.operator"), operatorPort);
			// Fields are published under the lock because stop may read them from the shutdown
			// hook thread.
			synchronized (this) {
				this.operatorServer = operatorServer;
			}
			// The operator transport runs before the application exists, so it is up while the
			// factory and onStart work.
			operatorServer.start();
			APP application = factory.create(environment, operatorServer);
			synchronized (this) {
				this.application = application;
			}
			application.onStart(trace);
			synchronized (this) {
				// A stop during onStart has already shut things down; going on would start
				// transports that nothing stops.
				if (stopped) {
					throw new IllegalStateException("Stopped while starting");
				}
				started = true;
			}
			HttpTransport publicServer = getPublicServer();
			if (publicServer != null) {
				publicServer.start();
			}
			application.getPrivateTransport().start();
			trace.close();
			logger().log(Level.INFO, "started", new Item("operatorPort", operatorServer.getPorts()[0]),
					new Item("publicPort", publicServer == null ? null : publicServer.getPorts()[0]),
					new Item("privatePort", application.getPrivateTransport().getPorts()[0]));
		} catch (Throwable t) {
			trace.close(t);
			// When onStart itself failed, started is still false, so stop skips onStop.
			stop();
			throw t;
		}
	}

	/**
	 * Stops the public, private and operator transports, calls the application's onStop (when its onStart
	 * completed) and stops the schedulers. Only the first call does anything; the JVM shutdown hook calls it
	 * too.
	 */
	public void stop() {
		synchronized (this) {
			if (environment == null || stopped) {
				return;
			}
			stopped = true;
		}
		// On the hook thread the JVM is already shutting down, so removing the hook is not
		// attempted.
		if (Thread.currentThread() != shutdownHook) {
			try {
				Runtime.getRuntime().removeShutdownHook(shutdownHook);
			} catch (IllegalStateException e) {
				// the JVM is already shutting down and runs the hook, which then finds stopped set
			}
		}
		if (application != null) {
			// Both request transports stop before onStop, so no request reaches an application
			// that is shutting down.
			stop(getPublicServer());
			stop(application.getPrivateTransport());
			if (started) {
				try {
					application.onStop();
				} catch (Throwable t) {
					// A failing onStop is only logged, so the operator transport and schedulers
					// still stop.
					logger().log(t, "onStop");
				}
			}
		}
		// The operator transport stops last, after the application.
		stop(operatorServer);
		environment.stop();
		logger().log(Level.INFO, "stopped");
	}

	private void stop(HttpTransport transport) {
		if (transport == null) {
			return;
		}
		try {
			transport.stop();
		} catch (Throwable t) {
			// A failure is logged per transport, so the other transports still stop.
			logger().log(t, "stop");
		}
	}

	/**
	 * The public transport of a SessionServerApplication; a plain ServerApplication has none.
	 */
	private HttpTransport getPublicServer() {
		// Before the factory has returned, application is null and instanceof is false, so this
		// gives null.
		return application instanceof SessionServerApplication ? ((SessionServerApplication<?>) application).getPublicServer() : null;
	}

	private Logger logger() {
		return environment.getLogger("ServerApplicationRunner");
	}

	/**
	 * The vault of the file, or an empty vault when fileName is null.
	 */
	private static Vault readVault(String fileName) throws Exception {
		if (fileName != null) {
			return new Vault(fileName);
		}
		// Vault takes a file name, so an empty vault is made from a temporary file holding {};
		// finally deletes the file whether or not Vault succeeds.
		Path empty = Files.createTempFile("vault", ".json");
		try {
			Files.write(empty, "{}".getBytes(StandardCharsets.UTF_8));
			return new Vault(empty.toString());
		} finally {
			Files.deleteIfExists(empty);
		}
	}

}
