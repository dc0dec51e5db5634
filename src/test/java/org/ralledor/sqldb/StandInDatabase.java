package org.ralledor.sqldb;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.ralledor.concurrent.Disruptor;
import org.ralledor.logging.Logger;
import org.ralledor.security.Vault;
import org.ralledor.tracing.TraceManager;

import stubs.sqlserver.SqlServerStandIn;

/**
 * A connector to the "cogas" database of the SQL Server stand-in, emptied for each test.
 */
public class StandInDatabase {

	public static Connector connector() throws Throwable {
		// Reset comes before the connector is made, so rows written by earlier tests are gone.
		SqlServerStandIn.reset();
		// Each call writes a new vault file holding only an empty JSON object.
		Path vault = Files.createTempFile("vault", ".json");
		Files.writeString(vault, "{}");
		PrintStream out = System.out;
		// Trace and log output go to System.out as it is at this call.
		return new SqlServerConnector(new TraceManager(out), new Logger("Database.cogas", out), new Disruptor("Database.cogas"), "sa",
				new Vault(vault.toString()), "SqlServer.password.cogas", new SqlServerConfiguration("localhost", 1433, "cogas", 3, 10000, 0));
	}

}
