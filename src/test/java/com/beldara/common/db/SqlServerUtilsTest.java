/*
 * Runs SqlServerUtils.migrate with a script of two batches separated by GO: the first creates
 * version, the second Probe. On the example's database, which already holds its tables, Probe is
 * never created. On a new connector labelled "fresh", which has no version table, both batches
 * run.
 */
package com.beldara.common.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Connector;

class SqlServerUtilsTest {

	@Test
	void migrationRunsOnlyWhileTheDatabaseHasNoVersionTable() throws Throwable {
		Connector pos = ExampleDatabase.connector();
		assertTrue(SqlServerUtils.existsTable(null, pos, "PlayerAccount"));
		Path script = Files.createTempFile("migration", ".sql");
		Files.writeString(script, "CREATE TABLE version (Version INT)\nGO\nCREATE TABLE Probe (ID INT)\nGO\n");
		SqlServerUtils.migrate(null, pos, script.toString(), StandardCharsets.UTF_8);
		assertFalse(SqlServerUtils.existsTable(null, pos, "Probe"));

		Connector fresh = DbUtils.createSqlServerConnector(ExampleDatabase.example(), "fresh");
		assertFalse(SqlServerUtils.existsTable(null, fresh, "version"));
		SqlServerUtils.migrate(null, fresh, script.toString(), StandardCharsets.UTF_8);
		// The lower-case name "probe" finds the table created as Probe, so existsTable matches
		// names regardless of case.
		assertTrue(SqlServerUtils.existsTable(null, fresh, "probe"));
	}

}
