/*
 * Reads a JDBC result set to its end into plain values, so the result stays usable after the
 * statement and connection are gone. It can also turn its rows into objects by reflection. read
 * copies the labels and values, detaching large-object values. Both construction paths give all
 * rows one shared label index. mapHack matches fields to columns once, then fills one new object
 * per row through Row.convert.
 */
package org.ralledor.sqldb;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A result read in full: column labels and rows, independent of any connection.
 */
public class RowSet {

	private final String[] columnNames;
	private final Row[] rows;

	public RowSet(String[] columnNames, Row[] rows) {
		this.columnNames = columnNames;
		this.rows = rows;
	}

	/**
	 * Builds a result from values, each array one row in the order of the column names.
	 */
	public RowSet(String[] columnNames, List<Object[]> rows) {
		this.columnNames = columnNames;
		// One index serves every row, and each list element becomes that row's storage without a
		// copy.
		Map<String, Integer> columns = Row.index(columnNames);
		this.rows = new Row[rows.size()];
		for (int i = 0; i < this.rows.length; i++) {
			this.rows[i] = new Row(columns, rows.get(i));
		}
	}

	/**
	 * Reads every row of the result set. Large text and binary values are read into String and
	 * byte[].
	 */
	static RowSet read(ResultSet resultSet) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		String[] columnNames = new String[metaData.getColumnCount()];
		for (int i = 0; i < columnNames.length; i++) {
			// JDBC counts columns from 1, and the label is the AS alias when the query gives one.
			columnNames[i] = metaData.getColumnLabel(i + 1);
		}
		Map<String, Integer> columns = Row.index(columnNames);
		ArrayList<Row> rows = new ArrayList<>();
		while (resultSet.next()) {
			Object[] values = new Object[columnNames.length];
			for (int i = 0; i < values.length; i++) {
				// Large-object values are copied out now, while the result set is still on this
				// row.
				values[i] = detach(resultSet.getObject(i + 1));
			}
			rows.add(new Row(columns, values));
		}
		// The result set is read to its end but left open for the caller to close.
		return new RowSet(columnNames, rows.toArray(new Row[rows.size()]));
	}

	private static Object detach(Object value) throws SQLException {
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			return clob.getSubString(1, (int) clob.length());
		}
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return blob.getBytes(1, (int) blob.length());
		}
		if (value instanceof SQLXML) {
			return ((SQLXML) value).getString();
		}
		return value;
	}

	public int size() {
		return rows.length;
	}

	public Row getRow(int index) {
		return rows[index];
	}

	public Row[] rows() {
		// Returns the array the set holds, not a copy, as getColumnNames does.
		return rows;
	}

	public int getColumns() {
		return columnNames.length;
	}

	public String getColumnName(int index) {
		return columnNames[index];
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * Makes one new object of the type per row (through its no-argument constructor) and copies each
	 * column into the field of the same name, or of the name its ColumnNameAlias gives, compared
	 * without regard to case. Fields without a column keep their initial value, as do primitive
	 * fields whose column is NULL.
	 */
	@SuppressWarnings("unchecked")
	public <T> T[] mapHack(Class<T> type) throws Exception {
		Map<String, Integer> columns = Row.index(columnNames);
		ArrayList<Field> fields = new ArrayList<>();
		ArrayList<Integer> fieldColumns = new ArrayList<>();
		// Walks from the type up through its superclasses and stops at Object, so inherited fields
		// are filled too.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				ColumnNameAlias alias = field.getAnnotation(ColumnNameAlias.class);
				// A ColumnNameAlias value replaces the field name for matching, and fields with no
				// matching column are dropped before any object is made.
				Integer column = columns.get(Row.key(alias != null ? alias.value() : field.getName()));
				if (column != null) {
					field.setAccessible(true);
					fields.add(field);
					fieldColumns.add(column);
				}
			}
		}
		// getDeclaredConstructor throws NoSuchMethodException when the type has no no-argument
		// constructor, so such a type fails before any object is made.
		Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		T[] objects = (T[]) Array.newInstance(type, rows.length);
		for (int i = 0; i < rows.length; i++) {
			T object = constructor.newInstance();
			for (int j = 0; j < fields.size(); j++) {
				Field field = fields.get(j);
				Object value = Row.convert(rows[i].get(fieldColumns.get(j)), field.getType());
				// A NULL column is skipped for a primitive field, because Field.set with null on a
				// primitive throws.
				if (value != null || !field.getType().isPrimitive()) {
					field.set(object, value);
				}
			}
			objects[i] = object;
		}
		return objects;
	}

}
