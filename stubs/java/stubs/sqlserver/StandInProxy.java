/*
 * Stand-in for Microsoft SQL Server, used only by the tests and the local start (never by the
 * service in production): the JDBC objects it hands out wrap those of HSQLDB.
 */
package stubs.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.microsoft.sqlserver.jdbc.SQLServerDataTable;

import microsoft.sql.DateTimeOffset;

/**
 * Wraps a HSQLDB Connection and every Statement, ResultSet and ResultSetMetaData obtained from it.
 * SQL text given to prepareStatement, prepareCall, nativeSQL, execute*, executeQuery, executeUpdate
 * and addBatch is translated from T-SQL first. Column labels that HSQLDB upper-cased come back in
 * the spelling of the statement, or else of the schema scripts. A CallableStatement's execute()
 * and getMoreResults() answer true when the call has a (next) result set, which getResultSet()
 * then returns as often as asked (HSQLDB answers false, and gives the result set only once).
 * getConnection() and getStatement() return the wrappers. A whole-number DECIMAL comes back as a Long.
 * A call's table-valued parameter (a SQLServerDataTable) fills the temporary table of its type in
 * the connection's session, its rows matched to the columns by position; a DateTimeOffset is sent as
 * an OffsetDateTime, and an OUTPUT parameter starts NULL.
 */
final class StandInProxy implements InvocationHandler {
	/** The procedure of {call name(...)}, its [brackets] and dbo. dropped. */
	private static final Pattern CALL = Pattern.compile("(?i)\\{\\s*call\\s+(?:\\[?dbo\\]?\\.)?\\[?([\\w@#$]+)");
	private static final Set<String> TRANSLATED = Set.of("prepareStatement", "prepareCall", "nativeSQL", "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");

	private final Object target;
	private final Object parent;
	private Map<String, String> spellings;
	/** The current result set of a call. */
	private Object pending;
	/** The procedure a call's statement calls, upper case. */
	private String procedure;

	private StandInProxy(Object target, Object parent, Map<String, String> spellings) {
		this.target = target;
		this.parent = parent;
		this.spellings = spellings;
	}

	static Connection connection(Connection connection) {
		return (Connection) wrap(connection, null, Map.of());
	}

	private static Object wrap(Object target, Object parent, Map<String, String> spellings) {
		Class<?> type = target instanceof CallableStatement ? CallableStatement.class
				: target instanceof PreparedStatement ? PreparedStatement.class
						: target instanceof Statement ? Statement.class
								: target instanceof Connection ? Connection.class : target instanceof ResultSet ? ResultSet.class : ResultSetMetaData.class;
		return Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] { type }, new StandInProxy(target, parent, spellings));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (name.equals("equals") && args != null && args.length == 1)
			return proxy == args[0];
		if (name.equals("hashCode") && args == null)
			return System.identityHashCode(proxy);
		if ((name.equals("getConnection") || name.equals("getStatement")) && parent != null && args == null)
			return parent;
		Map<String, String> map = spellings;
		String original = null;
		if (args != null && args.length > 0 && args[0] instanceof String && TRANSLATED.contains(name) && (target instanceof Connection || target instanceof Statement)) {
			original = (String) args[0];
			map = new HashMap<>();
			try {
				args[0] = TSqlTranslator.translate(original, map);
			} catch (IllegalArgumentException e) {
				throw new SQLException(e.getMessage(), "42000", e);
			}
			if (target instanceof Statement)
				spellings = map;
		}
		if (target instanceof CallableStatement && name.equals("getResultSet"))
			return pending;
		if (target instanceof CallableStatement && name.equals("setObject") && args.length == 3 && args[1] instanceof SQLServerDataTable) {
			fill((CallableStatement) target, (Integer) args[0], (SQLServerDataTable) args[1]);
			((CallableStatement) target).setNull((Integer) args[0], Types.VARCHAR);
			return null;
		}
		if (target instanceof CallableStatement && name.equals("registerOutParameter") && args.length == 2 && args[0] instanceof Integer && args[1] instanceof Integer) {
			// An OUTPUT parameter is an INOUT one for HSQLDB, which wants a value for it: NULL until one is set.
			((CallableStatement) target).setNull((Integer) args[0], (Integer) args[1]);
		}
		if (target instanceof CallableStatement && name.equals("setObject") && args.length == 3 && args[1] instanceof DateTimeOffset) {
			((CallableStatement) target).setObject((Integer) args[0], ((DateTimeOffset) args[1]).getOffsetDateTime());
			return null;
		}
		Object result;
		try {
			result = method.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (original != null && e.getCause() instanceof SQLException) {
				SQLException s = (SQLException) e.getCause();
				// The error keeps HSQLDB's message, SQL state and error code, with both statement
				// texts appended, unlike the Microsoft driver, whose errors carry SQL Server's own
				// messages and error numbers.
				throw new SQLException(s.getMessage() + " [T-SQL: " + original + "] [HSQLDB: " + args[0] + "]", s.getSQLState(), s.getErrorCode(), s);
			}
			throw e.getCause();
		}
		if (target instanceof CallableStatement && (name.equals("execute") || name.equals("getMoreResults"))) {
			// HSQLDB answers a call's first result set only once, and execute() says false for it.
			ResultSet resultSet = name.equals("execute") || Boolean.TRUE.equals(result) ? ((CallableStatement) target).getResultSet() : null;
			pending = resultSet == null ? null : wrap(resultSet, proxy, map);
			return pending != null;
		}
		// HSQLDB sums and multiplies BIGINTs into DECIMALs; SQL Server keeps them BIGINT.
		if (target instanceof ResultSet && name.equals("getObject") && result instanceof BigDecimal && ((BigDecimal) result).scale() == 0
				&& ((BigDecimal) result).unscaledValue().bitLength() < 64)
			return ((BigDecimal) result).longValueExact();
		if (target instanceof ResultSetMetaData && (name.equals("getColumnLabel") || name.equals("getColumnName")))
			return spelling((String) result, map);
		if (result instanceof CallableStatement) {
			Object call = wrap(result, proxy, map);
			Matcher m = CALL.matcher(original);
			((StandInProxy) Proxy.getInvocationHandler(call)).procedure = m.find() ? TSqlTranslator.upper(m.group(1)) : null;
			return call;
		}
		if (result instanceof Statement || result instanceof ResultSet || result instanceof ResultSetMetaData)
			return wrap(result, result instanceof ResultSetMetaData ? null : proxy, map);
		return result;
	}

	/** The rows of a table-valued parameter, in the session's temporary table of its type. */
	private void fill(CallableStatement call, int index, SQLServerDataTable rows) throws SQLException {
		String table = TSqlTranslator.TABLE_PARAMETERS.get(procedure + ":" + index);
		if (table == null)
			throw new SQLException("Parameter " + index + " of " + procedure + " is not table-valued", "42000");
		String marks = String.join(",", Collections.nCopies(rows.getColumnMetadata().size(), "?"));
		try (Statement delete = call.getConnection().createStatement(); PreparedStatement insert = call.getConnection().prepareStatement("INSERT INTO \"" + table + "\" VALUES (" + marks + ")")) {
			delete.execute("DELETE FROM \"" + table + "\"");
			for (Iterator<Map.Entry<Integer, Object[]>> i = rows.getIterator(); i.hasNext();) {
				Object[] row = i.next().getValue();
				for (int c = 0; c < row.length; c++)
					insert.setObject(c + 1, row[c]);
				insert.executeUpdate();
			}
		}
	}

	/**
	 * An upper-case label in the spelling of the statement, or else of the schema scripts; HSQLDB's
	 * name C1, C2 … of an unnamed column is "", as SQL Server leaves such a column unnamed.
	 */
	private static String spelling(String label, Map<String, String> map) {
		if (label == null || !label.equals(TSqlTranslator.upper(label)))
			return label;
		String s = map.get(label);
		if (s == null)
			s = SqlServerStandIn.SPELLINGS.get(label);
		return s != null ? s : label.matches("C[0-9]+") ? "" : label;
	}
}
