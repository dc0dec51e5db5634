/*
 * Describes one stored procedure argument. The static factories fix its direction, Java type and
 * java.sql.Types code. bind puts it on a CallableStatement before execution, and read takes an OUT
 * value back afterwards, converted by Row.convert to the declared type. build just gathers the
 * factories' results into an array.
 */
package org.ralledor.sqldb;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * One parameter of a stored procedure call, in the order the procedure declares them. An IN
 * parameter carries a value and, optionally, the java.sql.Types code to send it as (for example a
 * driver's table-valued or date-time-offset type). OUT and IN_OUT parameters carry the Java type
 * their value is read back as.
 */
public class Param {

	public enum Direction {
		IN, IN_OUT, OUT
	}

	/**
	 * Public and mutable, which is why bind checks it for null before using it.
	 */
	public Direction direction;
	public Object inValue;
	private final Class<?> type;
	/**
	 * Boxed so that IN parameters can leave it null; the OUT and IN_OUT factories always set it.
	 */
	private final Integer sqlType;

	private Param(Direction direction, Object inValue, Class<?> type, Integer sqlType) {
		this.direction = direction;
		this.inValue = inValue;
		this.type = type;
		this.sqlType = sqlType;
	}

	public static Param In(Object value) {
		// With no SQL type, bind sends the value with setObject and leaves its type to the driver.
		return new Param(Direction.IN, value, null, null);
	}

	public static Param In(int sqlType, Object value) {
		return new Param(Direction.IN, value, null, sqlType);
	}

	/**
	 * The type is taken from the value; a null value is sent and read back as text.
	 */
	public static Param InOut(Object value) {
		// Example: InOut(5) takes Integer and so Types.INTEGER, while InOut(null) is VARCHAR and
		// is bound with setNull.
		Class<?> type = value != null ? value.getClass() : String.class;
		return new Param(Direction.IN_OUT, value, type, getSqlType(type));
	}

	/**
	 * Fits a null value that is meant as another type; for example, InOut(Long.class, null) gives
	 * BIGINT.
	 */
	public static <T> Param InOut(Class<T> type, T value) {
		return new Param(Direction.IN_OUT, value, type, getSqlType(type));
	}

	public static Param Out(Class<?> type) {
		return new Param(Direction.OUT, null, type, getSqlType(type));
	}

	public static Param[] build(Param... params) {
		// Returns the varargs array itself.
		return params;
	}

	/**
	 * The java.sql.Types code for a Java type; IllegalArgumentException for a type with none.
	 */
	public static int getSqlType(Class<?> type) {
		// Primitive and boxed types map alike, and java.util.Date and Timestamp both give
		// TIMESTAMP; any other type, such as LocalDate, throws.
		if (type == long.class || type == Long.class) {
			return Types.BIGINT;
		}
		if (type == int.class || type == Integer.class) {
			return Types.INTEGER;
		}
		if (type == short.class || type == Short.class) {
			return Types.SMALLINT;
		}
		if (type == byte.class || type == Byte.class) {
			return Types.TINYINT;
		}
		if (type == boolean.class || type == Boolean.class) {
			return Types.BIT;
		}
		if (type == double.class || type == Double.class) {
			return Types.DOUBLE;
		}
		if (type == float.class || type == Float.class) {
			return Types.REAL;
		}
		if (type == String.class) {
			return Types.VARCHAR;
		}
		if (type == BigDecimal.class) {
			return Types.DECIMAL;
		}
		if (type == java.sql.Date.class) {
			return Types.DATE;
		}
		if (type == Timestamp.class || type == java.util.Date.class) {
			return Types.TIMESTAMP;
		}
		if (type == byte[].class) {
			return Types.VARBINARY;
		}
		throw new IllegalArgumentException("No SQL type for " + type.getName());
	}

	/**
	 * Binds this parameter at the 1-based index of the call.
	 */
	void bind(CallableStatement statement, int index) throws SQLException {
		if (direction == null) {
			throw new IllegalArgumentException("Parameter " + index + " has no direction");
		}
		if (direction != Direction.IN) {
			// OUT and IN_OUT parameters register their Types code before any value is set, and
			// both always carry one.
			statement.registerOutParameter(index, sqlType);
		}
		if (direction == Direction.OUT) {
			// An OUT parameter takes no input value.
			return;
		}
		if (sqlType == null) {
			statement.setObject(index, inValue);
		} else if (inValue == null) {
			// With a known type, a null is sent through setNull with that type.
			statement.setNull(index, sqlType);
		} else {
			statement.setObject(index, inValue, sqlType);
		}
	}

	/**
	 * Reads the value of an OUT or IN_OUT parameter after the call; null for an IN parameter.
	 */
	Object read(CallableStatement statement, int index) throws SQLException {
		if (direction == Direction.IN) {
			return null;
		}
		// The index must match the one used in bind; the raw driver value is converted to the
		// declared type.
		return Row.convert(statement.getObject(index), type);
	}

}
