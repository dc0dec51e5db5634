/*
 * Opens SQL Server connections for the Connector base class, passing it the pool size and
 * keep-alive time. connect() builds the driver properties from the user, the vault password and
 * the login timeout. The constructor calls connect() once, so bad settings fail there.
 */
package org.ralledor.sqldb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.ralledor.concurrent.Disruptor;
import org.ralledor.logging.Logger;
import org.ralledor.security.Vault;
import org.ralledor.tracing.TraceManager;

/**
 * A connector to Microsoft SQL Server through the JDBC driver registered for
 * jdbc:sqlserver://host:port;databaseName=catalog. The password is read from the vault under the
 * given key whenever a connection is opened. The constructor opens a first connection, so a
 * server that cannot be reached fails at once.
 */
public class SqlServerConnector extends Connector {

	private final String url;
	private final String user;
	private final Vault vault;
	private final String passwordKey;
	private final long loginTimeoutMs;

	public SqlServerConnector(TraceManager traceManager, Logger logger, Disruptor disruptor, String user, Vault vault, String passwordKey, SqlServerConfiguration configuration) throws Throwable {
		super(traceManager, logger, disruptor, configuration.poolSize, configuration.keepAliveMs);
		// With a null catalog the URL ends right after the port.
		this.url = "jdbc:sqlserver://" + configuration.host + ":" + configuration.port + (configuration.catalog != null ? ";databaseName=" + configuration.catalog : "");
		this.user = user;
		this.vault = vault;
		this.passwordKey = passwordKey;
		this.loginTimeoutMs = configuration.loginTimeoutMs;
		release(connect(), true);
	}

	@Override
	protected Connection connect() throws SQLException {
		Properties properties = new Properties();
		if (user != null) {
			properties.setProperty("user", user);
		}
		// The vault is asked on every connect, so a changed password applies to the next new
		// connection. When there is no vault, no key or no value, the property is left out.
		String password = vault != null && passwordKey != null ? vault.get(passwordKey) : null;
		if (password != null) {
			properties.setProperty("password", password);
		}
		if (loginTimeoutMs > 0) {
			// Rounds up to whole seconds: 1500 gives 2 and 1 gives 1, so a short timeout never
			// becomes 0.
			properties.setProperty("loginTimeout", Long.toString((loginTimeoutMs + 999) / 1000));
		}
		return DriverManager.getConnection(url, properties);
	}

}
