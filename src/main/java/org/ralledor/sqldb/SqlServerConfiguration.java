/*
 * Carries the connection and pool settings that a SqlServerConnector copies in its constructor.
 * The fields are final, so a change needs a new configuration and a new connector.
 */
package org.ralledor.sqldb;

/**
 * Where a SqlServerConnector connects and how it pools: the server's host and port, the database
 * (catalog; null for the login's default database), the number of idle connections kept, the idle
 * time after which a connection is checked before reuse, and the login timeout (0 for the
 * driver's default).
 */
public class SqlServerConfiguration {

	final String host;
	final int port;
	final String catalog;
	final int poolSize;
	final int keepAliveMs;
	/**
	 * In milliseconds. The connector rounds it up to whole seconds, and 0 or less keeps the
	 * driver's own timeout.
	 */
	final long loginTimeoutMs;

	public SqlServerConfiguration(String host, int port, String catalog, int poolSize, int keepAliveMs, long loginTimeoutMs) {
		this.host = host;
		this.port = port;
		this.catalog = catalog;
		this.poolSize = poolSize;
		this.keepAliveMs = keepAliveMs;
		this.loginTimeoutMs = loginTimeoutMs;
	}

}
