/*
 * Runs the ticket game server: main hands the runner a factory for this application, and onStart
 * wires and starts a TicketGameController before exposing it. The controller gets the vault, a
 * JSON client for the manufacturing service, a "cogas" database connector, the task scheduler and
 * a logger. It also gets three tuning values from the configuration.
 */
package com.beldara.slot.tickets.dep;

import org.ralledor.configuration.Configuration;
import org.ralledor.frameworks.ConnectorController;
import org.ralledor.frameworks.CoreEnvironment;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.frameworks.ServerApplicationUtils;
import org.ralledor.http.server.HttpTransport;
import org.ralledor.sqldb.Connector;
import org.ralledor.tracing.Trace;

/**
 * The ticket game server: serves /tickets/play and /tickets/templates on the private transport from
 * the piles of the ticket sets named in Application.Tickets.ticketSets, downloaded from the
 * manufacturing service at Application.Tickets.manufacturing.
 */
public class TicketGameService extends ServerApplication {
	/**
	 * Null until onStart runs, so getController returns null before then.
	 */
	private TicketGameController controller;

	static public void main(String[] args) throws Throwable {
		new ServerApplicationRunner().run(args,
				(coreEnvironment, operatorServer) -> new TicketGameService(coreEnvironment, operatorServer));
	}

	public TicketGameService(CoreEnvironment coreEnvironment, HttpTransport operatorServer) throws Throwable {
		super("tickets", coreEnvironment, operatorServer);
	}

	@Override
	public void onStart(Trace parent) throws Throwable {
		Configuration configuration = getConfiguration();
		Connector connector = new ConnectorController(this).createConnector(parent, "cogas");
		// Defaults when unset: subsets are kept in "subsets", trace history holds 100 entries, and
		// 10000 ms pass between download attempts after an exception.
		controller = new TicketGameController(getVault(),
				ServerApplicationUtils.createJSONClient(this, "Application.Tickets.manufacturing"), connector,
				getMultiTaskScheduler(), getLogger("TicketGameController"),
				configuration.getValue("Application.Tickets.subsetDirectory", "subsets"),
				configuration.getIntegerValue("Application.Tickets.traceHistoryCapacity", 100),
				configuration.getLongValue("Application.Tickets.delayBetweenDownloadExceptionMs", 10000));
		// An absent ticketSets setting gives an empty array, so the controller starts with no
		// ticket sets rather than failing.
		controller.start(parent, configuration.getJSONObject("Application.Tickets.ticketSets",
				new GameTicketSetDefinition[0], GameTicketSetDefinition[].class));
		// Handlers are registered only after start returns, so no request reaches a controller
		// that has not been started.
		getPrivateTransport().registerHandlers(controller);
	}

	@Override
	public void onStop() {

	}

	public TicketGameController getController() {
		return controller;
	}
}
