/*
 * Creates the shared services once, in its constructor, and gives both schedulers the one
 * TraceManager, so timer and task traces all go to System.err. The getters are package-private, so
 * applications reach these services only through ServerApplication. Loggers are cached by name, so
 * every request for a name shares one Logger. stop ends only the schedulers; disruptor threads are
 * daemons and end with the JVM.
 */
package org.ralledor.frameworks;

import java.util.concurrent.ConcurrentHashMap;

import org.ralledor.concurrent.DisruptorManager;
import org.ralledor.concurrent.MultiTaskScheduler;
import org.ralledor.concurrent.TimerScheduler;
import org.ralledor.configuration.Configuration;
import org.ralledor.logging.Logger;
import org.ralledor.security.Vault;
import org.ralledor.tracing.TraceManager;

/**
 * The process-wide services an application is built on: configuration, vault, trace manager (failed traces
 * go to System.err), loggers (to System.out), timer and task schedulers and disruptors. The
 * ServerApplicationRunner makes one and hands it to the application.
 */
public class CoreEnvironment {

	/**
	 * The board of the process, also reachable as ServerApplication.getSourceEventBoard().
	 */
	public static final SourceEventBoard SOURCE_EVENT_BOARD = new SourceEventBoard();

	private final Configuration configuration;
	private final Vault vault;
	private final TraceManager traceManager;
	private final TimerScheduler timerScheduler;
	private final MultiTaskScheduler multiTaskScheduler;
	private final DisruptorManager disruptorManager;
	/**
	 * Keyed by logger name; entries are never removed.
	 */
	private final ConcurrentHashMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	CoreEnvironment(Configuration configuration, Vault vault) {
		this.configuration = configuration;
		this.vault = vault;
		this.traceManager = new TraceManager(System.err);
		this.timerScheduler = new TimerScheduler(traceManager);
		this.multiTaskScheduler = new MultiTaskScheduler(traceManager);
		this.disruptorManager = new DisruptorManager();
	}

	Configuration getConfiguration() {
		return configuration;
	}

	Vault getVault() {
		return vault;
	}

	TraceManager getTraceManager() {
		return traceManager;
	}

	TimerScheduler getTimerScheduler() {
		return timerScheduler;
	}

	MultiTaskScheduler getMultiTaskScheduler() {
		return multiTaskScheduler;
	}

	DisruptorManager getDisruptorManager() {
		return disruptorManager;
	}

	/**
	 * The logger of the name, made on first request.
	 */
	Logger getLogger(String name) {
		// computeIfAbsent makes concurrent first requests for one name build a single Logger.
		return loggers.computeIfAbsent(name, n -> new Logger(n, System.out));
	}

	/**
	 * Stops the schedulers.
	 */
	void stop() {
		timerScheduler.stop();
		multiTaskScheduler.stop();
	}

}
