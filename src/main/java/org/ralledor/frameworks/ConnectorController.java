/*
 * Reads a label's connection settings, builds a SqlServerConfiguration from them and hands it to a
 * new SqlServerConnector. The connector also gets the trace manager, the logger and disruptor
 * named Database.label, and the vault with the password's key. No password is read here; only its
 * vault key goes to the connector. The work runs under a child trace, and the settings, without
 * the key, are logged once the connector exists.
 */
package org.ralledor.frameworks;

import org.ralledor.configuration.Configuration;
import org.ralledor.logging.Item;
import org.ralledor.sqldb.SqlServerConfiguration;
import org.ralledor.sqldb.SqlServerConnector;
import org.ralledor.tracing.Trace;

/**
 * Makes an application's SQL Server connectors from its configuration. For a label the keys are
 * SqlServer.host.label (default localhost), SqlServer.port.label (1433), SqlServer.user.label (sa),
 * SqlServer.passwordKey.label (the vault key of the password, default SqlServer.password.label),
 * Database.poolSize.label (3) and Database.connectionKeepAlive.label (10000 ms); the label is the catalog.
 */
public class ConnectorController {

	private final ServerApplication application;

	public ConnectorController(ServerApplication application) {
		this.application = application;
	}

	public SqlServerConnector createConnector(Trace parent, String label) throws Throwable {
		Trace trace = new Trace(parent, "ConnectorController.createConnector");
		try {
			Configuration configuration = application.getConfiguration();
			// The default key is built from the label, so the vault entry SqlServer.password.label
			// is used unless another key is configured.
			String passwordKey = configuration.getValue("SqlServer.passwordKey." + label, "SqlServer.password." + label);
			String host = configuration.getValue("SqlServer.host." + label, "localhost");
			int port = configuration.getIntegerValue("SqlServer.port." + label, 1433);
			String user = configuration.getValue("SqlServer.user." + label, "sa");
			int poolSize = configuration.getIntegerValue("Database.poolSize." + label, 3);
			// The keep-alive is read as an int of milliseconds.
			int keepAlive = configuration.getIntegerValue("Database.connectionKeepAlive." + label, 10000);
			SqlServerConfiguration sqlServerConfiguration = new SqlServerConfiguration(host, port, label, poolSize, keepAlive, 0L);
			SqlServerConnector connector = new SqlServerConnector(application.getTraceManager(), application.getLogger("Database." + label),
					application.getDisruptorManager().getDisruptor("Database." + label), user, application.getVault(), passwordKey,
					sqlServerConfiguration);
			trace.close();
			application.getLogger("Database." + label).log(trace, "createConnector", new Item("host", host), new Item("port", port),
					new Item("catalog", label), new Item("user", user), new Item("poolSize", poolSize));
			return connector;
		} catch (Throwable t) {
			trace.close(t);
			throw t;
		}
	}

}
