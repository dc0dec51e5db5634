/*
 * Stand-in for Microsoft SQL Server, used only by the tests and the local start (never by the
 * service in production): a JDBC driver for jdbc:sqlserver: URLs that answers from HSQLDB.
 */
package stubs.sqlserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A JDBC driver for the URLs jdbc:sqlserver://host:port[;databaseName=name][;...] that answers from
 * one HSQLDB database per JVM, in memory, or in files under the folder named by the system property
 * {@value #FOLDER} (for a local start; it then keeps its rows between starts). Host, port, user and
 * password are ignored.
 * <p>
 * Each SQL Server database is a schema: every file NAME.sql of the folder named by the system
 * property {@value #SCRIPTS} (default ./resources/sql, from the working directory) is run in a
 * schema NAME on first use, when that schema does not exist yet: first the statements of every
 * file other than CREATE PROCEDURE, then the procedures. A connection's default schema is its
 * databaseName (cogas when the URL names none). So X, dbo.X and cogas.dbo.X name the same table of
 * a cogas connection, and warehouse.dbo.X one of the schema warehouse. The T-SQL is translated by
 * {@link TSqlTranslator}; names are compared case-insensitively (HSQLDB upper-cases them), and so
 * are strings (sql.ignore_case), as under SQL Server's default collation; string literals are
 * VARCHAR (sql.char_literal=false), so CASE ... THEN 'Active' ELSE 'Inactive' END pads nothing;
 * NULLs sort first in ascending and last in descending order (sql.nulls_order=false).
 * <p>
 * Rows for tests: the T-SQL files listed (comma-separated) in the system property {@value #DATA}
 * run in the default database after the schema is created, and {@link #runScript(String)} runs one
 * more at any time. Statements of these files end with ; or a GO line (or start with CREATE,
 * INSERT, UPDATE, DELETE, ALTER or DROP); SET statements (SET IDENTITY_INSERT ...) are skipped,
 * identity columns accepting given values anyway. {@link #reset()} empties every table.
 * <p>
 * Loading this class removes the Microsoft driver, also on the class path, from DriverManager, so
 * that this one answers the jdbc:sqlserver: URLs.
 */
public final class SqlServerStandIn implements Driver {
	/** System property: the folder of the schema scripts NAME.sql; default ./resources/sql. */
	public static final String SCRIPTS = "stubs.sqlserver.scripts";
	/** System property: a folder for the database files; unset, the database lives in memory. */
	public static final String FOLDER = "stubs.sqlserver.folder";
	/** System property: T-SQL files (comma-separated) run in the default database after the schema. */
	public static final String DATA = "stubs.sqlserver.data";
	/** The database of a URL without databaseName. */
	public static final String DEFAULT_DATABASE = "cogas";

	/** Upper-case names of the schema scripts mapped to their spelling there, for column labels. */
	static final Map<String, String> SPELLINGS = new ConcurrentHashMap<>();

	private static String hsqldbUrl;
	private static final List<String> SCHEMAS = new ArrayList<>();

	static {
		try {
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").getMethod("deregister").invoke(null);
		} catch (ReflectiveOperationException e) {
			// The Microsoft driver is not on the class path: nothing to remove.
		}
		try {
			DriverManager.registerDriver(new SqlServerStandIn());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String database = info == null ? null : info.getProperty("databaseName");
		for (String part : url.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && database == null && (part.substring(0, eq).trim().equalsIgnoreCase("databaseName") || part.substring(0, eq).trim().equalsIgnoreCase("database")))
				database = part.substring(eq + 1).trim();
		}
		Connection connection = open();
		try {
			use(connection, database == null || database.isEmpty() ? DEFAULT_DATABASE : database);
		} catch (SQLException e) {
			connection.close();
			throw e;
		}
		return StandInProxy.connection(connection);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:sqlserver:");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		// Empty in this stub, unlike the Microsoft driver, which describes its connection
		// properties here.
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		// A fixed version 1.0 in this stub, unlike the Microsoft driver, which reports the version
		// of its own release.
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		// False in this stub, while the Microsoft driver answers true here.
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getLogger(SqlServerStandIn.class.getPackageName());
	}

	/** Runs a T-SQL file in the default database, the schema being created first if needed. */
	public static void runScript(String file) throws SQLException, IOException {
		try (Connection connection = open()) {
			use(connection, DEFAULT_DATABASE);
			run(connection, file, null, true);
		}
	}

	/**
	 * Empties every table of the databases made from the scripts and restarts their identities,
	 * then runs the files of {@value #DATA} again.
	 */
	public static void reset() throws SQLException, IOException {
		try (Connection connection = open(); Statement statement = connection.createStatement()) {
			List<String> schemas;
			synchronized (SqlServerStandIn.class) {
				schemas = new ArrayList<>(SCHEMAS);
			}
			for (String schema : schemas)
				statement.execute("TRUNCATE SCHEMA " + quote(schema) + " RESTART IDENTITY AND COMMIT NO CHECK");
			use(connection, DEFAULT_DATABASE);
			runData(connection);
		}
	}

	/** A HSQLDB connection; the first one creates the schemas from the scripts. */
	private static synchronized Connection open() throws SQLException {
		if (hsqldbUrl == null) {
			String folder = System.getProperty(FOLDER);
			String url = (folder == null ? "jdbc:hsqldb:mem:sqlserver" : "jdbc:hsqldb:file:" + Path.of(folder, "sqlserver").toAbsolutePath() + ";hsqldb.write_delay=false")
					+ ";sql.syntax_mss=true;sql.ignore_case=true;sql.char_literal=false;sql.nulls_order=false;hsqldb.tx=mvcc;get_column_name=false";
			try (Connection connection = new org.hsqldb.jdbc.JDBCDriver().connect(url, new Properties())) {
				createSchemas(connection);
			} catch (IOException e) {
				throw new SQLException("Cannot read the schema scripts: " + e, e);
			}
			hsqldbUrl = url;
		}
		return new org.hsqldb.jdbc.JDBCDriver().connect(hsqldbUrl, new Properties());
	}

	private static void createSchemas(Connection connection) throws SQLException, IOException {
		Path folder = Path.of(System.getProperty(SCRIPTS, "./resources/sql"));
		List<Path> files;
		if (Files.isDirectory(folder)) {
			try (Stream<Path> list = Files.list(folder)) {
				files = list.filter(f -> f.getFileName().toString().toLowerCase().endsWith(".sql")).sorted().collect(Collectors.toList());
			}
		} else {
			files = List.of();
		}
		List<Path> created = new ArrayList<>();
		SCHEMAS.clear();
		try (Statement statement = connection.createStatement()) {
			for (Path file : files) {
				String schema = schemaOf(file);
				SCHEMAS.add(schema);
				if (!exists(connection, schema)) {
					statement.execute("CREATE SCHEMA " + quote(schema));
					created.add(file);
				}
			}
			// Procedures last: they may read the tables of every database.
			for (Boolean procedures : new Boolean[] { false, true }) {
				for (Path file : files) {
					statement.execute("SET SCHEMA " + quote(schemaOf(file)));
					run(connection, file.toString(), procedures, created.contains(file));
				}
			}
		}
		if (!created.isEmpty()) {
			use(connection, DEFAULT_DATABASE);
			runData(connection);
		}
	}

	private static void runData(Connection connection) throws SQLException, IOException {
		String data = System.getProperty(DATA);
		if (data == null)
			return;
		for (String file : data.split(","))
			if (!file.isBlank())
				run(connection, file.trim(), null, true);
	}

	/**
	 * Runs the statements of a T-SQL file: all, or only the procedures, or all but them. Without
	 * execute, they are only translated, for the spellings of their names.
	 */
	private static void run(Connection connection, String file, Boolean procedures, boolean execute) throws SQLException, IOException {
		String script = Files.readString(Path.of(file), StandardCharsets.UTF_8).replace("\uFEFF", "");
		try (Statement statement = connection.createStatement()) {
			for (String batch : script.split("(?im)^[ \\t]*GO[ \\t]*$")) {
				for (String sql : TSqlTranslator.statements(batch)) {
					String head = head(sql);
					String first = head.split(" ")[0];
					if (first.equals("SET") || first.equals("USE") || first.equals("PRINT") || first.isEmpty())
						continue;
					boolean procedure = head.equals("CREATE PROC") || head.equals("CREATE PROCEDURE");
					if (procedures != null && procedures != procedure)
						continue;
					String translated = null;
					try {
						translated = TSqlTranslator.translate(sql, SPELLINGS);
						if (execute)
							statement.execute(translated);
					} catch (SQLException | IllegalArgumentException e) {
						throw new SQLException(file + ": " + e.getMessage() + "\nT-SQL: " + sql + "\nHSQLDB: " + translated, e);
					}
				}
			}
		}
	}

	/** The first two words of a statement, upper-case, separated by a space. */
	private static String head(String sql) {
		List<String> words = new ArrayList<>();
		for (TSqlTranslator.Token token : TSqlTranslator.tokenize(sql))
			if (token.kind != TSqlTranslator.Kind.SPACE && words.size() < 2)
				words.add(TSqlTranslator.upper(token.text));
		return String.join(" ", words);
	}

	/** Makes the schema of a database the connection's default one, creating it when missing. */
	private static void use(Connection connection, String database) throws SQLException {
		String schema = TSqlTranslator.upper(database);
		try (Statement statement = connection.createStatement()) {
			synchronized (SqlServerStandIn.class) {
				if (!exists(connection, schema))
					statement.execute("CREATE SCHEMA " + quote(schema));
			}
			statement.execute("SET SCHEMA " + quote(schema));
		}
	}

	private static boolean exists(Connection connection, String schema) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME=?")) {
			statement.setString(1, schema);
			try (ResultSet result = statement.executeQuery()) {
				return result.next() && result.getLong(1) > 0;
			}
		}
	}

	private static String schemaOf(Path file) {
		String name = file.getFileName().toString();
		return TSqlTranslator.upper(name.substring(0, name.length() - 4));
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}
}
