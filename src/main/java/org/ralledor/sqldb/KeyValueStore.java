/*
 * Builds three SQL statements once from the table name. A read is one query, and a write is an
 * update followed, when no row matched, by an insert, with every write step on one accessor.
 */
package org.ralledor.sqldb;

import org.ralledor.json.ObjectMapper;
import org.ralledor.tracing.Trace;

/**
 * Text values by key, kept in a table of two text columns [Key] (the primary key) and [Value], in
 * the given database (catalog.dbo.table; the connection's database when the catalog is null).
 */
public class KeyValueStore {

	private final Connector connector;
	private final String select;
	private final String update;
	private final String insert;

	public KeyValueStore(Connector connector, String table, String catalog) {
		this.connector = connector;
		// Example: table Settings with catalog App gives App.dbo.Settings. The name is placed into
		// the SQL text as given, and only key and value are bound as parameters.
		String name = catalog != null ? catalog + ".dbo." + table : table;
		this.select = "SELECT [Value] FROM " + name + " WHERE [Key]=?";
		this.update = "UPDATE " + name + " SET [Value]=? WHERE [Key]=?";
		this.insert = "INSERT INTO " + name + " ([Key],[Value]) VALUES (?,?)";
	}

	/**
	 * The value stored under the key, or null when there is none.
	 */
	public String read(Trace parent, String key) throws Throwable {
		RowSet rowSet = connector.executeQuery(parent, "KeyValueStore.read", select, key);
		// The primary key allows at most one row, and no row gives null.
		return rowSet.size() > 0 ? rowSet.getRow(0).getVARCHAR("Value") : null;
	}

	/**
	 * The value stored under the key read as JSON into the type, or null when there is none.
	 */
	public <T> T read(Trace parent, String key, Class<T> type) throws Throwable {
		String value = read(parent, key);
		return value != null ? ObjectMapper.readObject(value, type) : null;
	}

	/**
	 * Stores the value under the key, replacing any value there.
	 */
	public void write(Trace parent, String key, String value) throws Throwable {
		try (Accessor accessor = connector.openAccessor(parent, "KeyValueStore.write")) {
			// The parameters follow the statement's order: value first, then key.
			if (accessor.executeUpdate(parent, null, update, value, key) > 0) {
				return;
			}
			try {
				// Reached only when no row held the key.
				accessor.executeUpdate(parent, null, insert, key, value);
			} catch (Throwable t) {
				// Another writer may have inserted the key since the update.
				if (accessor.executeUpdate(parent, null, update, value, key) == 0) {
					// If the retried update also matches no row, the insert's own failure is
					// rethrown.
					throw t;
				}
			}
		}
	}

}
