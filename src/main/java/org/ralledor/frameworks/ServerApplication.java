/*
 * Holds a name, the CoreEnvironment and the operator transport from the factory, and builds the
 * private transport in its constructor from the configuration. Its getters forward to the
 * environment, so subclasses reach every process service through this one object; getLogger() uses
 * the application's name as the logger name. The menu bar belongs to the application and is shared
 * by every page from buildOperatorPage. The runner calls onStart at most once, and onStop only
 * after onStart has completed.
 */
package org.ralledor.frameworks;

import org.ralledor.concurrent.DisruptorManager;
import org.ralledor.concurrent.MultiTaskScheduler;
import org.ralledor.concurrent.TimerScheduler;
import org.ralledor.configuration.Configuration;
import org.ralledor.http.server.HttpTransport;
import org.ralledor.logging.Logger;
import org.ralledor.security.Vault;
import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceManager;

/**
 * Base of a server application: it reaches the process services of its CoreEnvironment, the operator
 * transport it is given and its own private transport (port Transport.private.port, default 8082), and
 * keeps the operator menu. The ServerApplicationRunner calls onStart once the application is made and
 * onStop when the process stops.
 */
public abstract class ServerApplication {

	private final String name;
	private final CoreEnvironment coreEnvironment;
	private final HttpTransport operatorServer;
	private final HttpTransport privateTransport;
	private final MenuBar menuBar = new MenuBar();

	public ServerApplication(String name, CoreEnvironment coreEnvironment, HttpTransport operatorServer) {
		this.name = name;
		this.coreEnvironment = coreEnvironment;
		this.operatorServer = operatorServer;
		// getConfiguration already works here only because coreEnvironment is assigned above;
		// moving this line earlier would throw NullPointerException.
		int port = getConfiguration().getIntegerValue("Transport.private.port", 8082);
		// Only constructed here; the runner starts and stops it.
		this.privateTransport = new HttpTransport("private", getTraceManager(), getLogger("HttpTransport.private"), port);
	}

	/**
	 * Sets the application up: registers handlers, opens databases, schedules timers. The public and
	 * private transports start after it returns.
	 */
	public abstract void onStart(Trace parent) throws Throwable;

	/**
	 * Called once when the process stops, after the public and private transports have stopped.
	 */
	public abstract void onStop() throws Throwable;

	public Configuration getConfiguration() {
		return coreEnvironment.getConfiguration();
	}

	/**
	 * The logger named after the application.
	 */
	public Logger getLogger() {
		return coreEnvironment.getLogger(name);
	}

	public Logger getLogger(String category) {
		return coreEnvironment.getLogger(category);
	}

	public TraceManager getTraceManager() {
		return coreEnvironment.getTraceManager();
	}

	public TimerScheduler getTimerScheduler() {
		return coreEnvironment.getTimerScheduler();
	}

	public MultiTaskScheduler getMultiTaskScheduler() {
		return coreEnvironment.getMultiTaskScheduler();
	}

	public DisruptorManager getDisruptorManager() {
		return coreEnvironment.getDisruptorManager();
	}

	public Vault getVault() {
		return coreEnvironment.getVault();
	}

	public HttpTransport getOperatorServer() {
		return operatorServer;
	}

	/**
	 * The transport for other servers; the runner starts it after onStart.
	 */
	public HttpTransport getPrivateTransport() {
		return privateTransport;
	}

	public SourceEventBoard getSourceEventBoard() {
		// A static of CoreEnvironment, so every application in the process gets the same board.
		return CoreEnvironment.SOURCE_EVENT_BOARD;
	}

	public MenuBar getMenuBar() {
		return menuBar;
	}

	/**
	 * A new operator page with the title and the menu bar.
	 */
	public OperatorPage buildOperatorPage(String title) {
		// Each call builds a new page, so it shows the menu as it is at that moment.
		return new OperatorPage(title, menuBar);
	}

	/**
	 * Whether the application runs for testing (configuration Application.test, default false).
	 */
	public boolean isTest() {
		// Read on every call, so a value added at run time through Configuration.add takes effect.
		return getConfiguration().getBooleanValue("Application.test", false);
	}

}
