/*
 * Stores one result row as an array of driver values, together with a label-to-position map that
 * all rows of a result share, and converts values only when they are asked for. Each getter
 * resolves a label through indexOf and hands the raw value to one static converter. convert
 * chooses a converter by target class and is what RowSet.mapHack calls. The int and short
 * converters reuse toLong and then check the range, so every integer width parses and rounds the
 * same way.
 */
package org.ralledor.sqldb;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One row of a result: the values as the driver returned them, read by 0-based position or by
 * column label. Labels are matched without regard to case, and when a label occurs twice the first
 * column wins. The getters are named after SQL Server column types and convert between compatible
 * Java types (any number to the asked width, a date to a timestamp and back). For NULL the nullable
 * getters and the object getters return null, the primitive getters 0 or false. An unknown label
 * throws IllegalArgumentException, a value that does not convert IllegalStateException.
 */
public class Row {

	/**
	 * Maps each lower-case label to its position. index builds it once and every row of a result
	 * shares it, so a change to it shows in all of them.
	 */
	private final Map<String, Integer> columns;
	private final Object[] values;

	Row(Map<String, Integer> columns, Object[] values) {
		this.columns = columns;
		this.values = values;
	}

	/**
	 * The value at this 0-based position.
	 */
	public Object get(int column) {
		return values[column];
	}

	/**
	 * The row's own values, not a copy: changing an element changes the row.
	 */
	public Object[] getObjects() {
		return values;
	}

	public long getBIGINT(String column) {
		return getBIGINT(indexOf(column));
	}

	public long getBIGINT(int column) {
		Long value = toLong(values[column]);
		return value != null ? value : 0L;
	}

	public Long getNullableBIGINT(String column) {
		return toLong(get(column));
	}

	public int getINTEGER(String column) {
		Integer value = toInteger(get(column));
		return value != null ? value : 0;
	}

	public Integer getNullableINTEGER(String column) {
		return toInteger(get(column));
	}

	public short getSMALLINT(String column) {
		Short value = toShort(get(column));
		return value != null ? value : 0;
	}

	public Short getNullableSMALLINT(String column) {
		return toShort(get(column));
	}

	public boolean getBIT(String column) {
		Boolean value = toBoolean(get(column));
		return value != null && value;
	}

	public Date getDATE(String column) {
		return toDate(get(column));
	}

	public BigDecimal getDECIMAL(String column) {
		return toBigDecimal(get(column));
	}

	public Timestamp getTIMESTAMP(String column) {
		return toTimestamp(get(column));
	}

	/**
	 * Text columns; a value of another type is given as its text.
	 */
	public String getVARCHAR(String column) {
		return toText(get(column));
	}

	public byte[] getVARBINARY(String column) {
		Object value = get(column);
		if (value == null || value instanceof byte[]) {
			return (byte[]) value;
		}
		throw cannotConvert(value, byte[].class);
	}

	private Object get(String column) {
		return values[indexOf(column)];
	}

	private int indexOf(String column) {
		// Uses the same key function as index, so CustomerID, customerid and CUSTOMERID find the
		// same column.
		Integer index = columns.get(key(column));
		if (index == null) {
			throw new IllegalArgumentException("No column " + column + " in " + columns.keySet());
		}
		return index;
	}

	/**
	 * Maps each label, in lower case, to the position of its first occurrence.
	 */
	static Map<String, Integer> index(String[] columnNames) {
		HashMap<String, Integer> columns = new HashMap<>();
		for (int i = 0; i < columnNames.length; i++) {
			// putIfAbsent keeps the first position: for the labels Id, Name, ID the key id maps to
			// 0, and column 2 can then be reached only by position.
			columns.putIfAbsent(key(columnNames[i]), i);
		}
		return columns;
	}

	static String key(String column) {
		// Locale.ROOT lower-cases the same way on every machine; under a Turkish default locale ID
		// would become a dotless i and the lookup would miss. A null label gets the key of an
		// empty one instead of throwing.
		return column == null ? "" : column.toLowerCase(Locale.ROOT);
	}

	/**
	 * Converts a value read from the database to the given field or parameter type; null stays null.
	 */
	static Object convert(Object value, Class<?> type) {
		// Null returns here for every target, primitive ones included, so callers must handle a
		// null result, as mapHack does.
		if (value == null || type == null || type == Object.class) {
			return value;
		}
		if (type == long.class || type == Long.class) {
			return toLong(value);
		}
		if (type == int.class || type == Integer.class) {
			return toInteger(value);
		}
		if (type == short.class || type == Short.class) {
			return toShort(value);
		}
		// byteValue keeps only the low 8 bits and checks no range, so 300 gives 44, while the int
		// and short branches throw on overflow.
		if (type == byte.class || type == Byte.class) {
			return toNumber(value, type).byteValue();
		}
		if (type == double.class || type == Double.class) {
			return toNumber(value, type).doubleValue();
		}
		if (type == float.class || type == Float.class) {
			return toNumber(value, type).floatValue();
		}
		if (type == boolean.class || type == Boolean.class) {
			return toBoolean(value);
		}
		if (type == BigDecimal.class) {
			return toBigDecimal(value);
		}
		if (type == String.class) {
			return toText(value);
		}
		if (type == Timestamp.class) {
			return toTimestamp(value);
		}
		if (type == Date.class) {
			return toDate(value);
		}
		if (type.isInstance(value)) {
			return value;
		}
		// Reached only when the value is not a java.util.Date, such as a LocalDateTime; the
		// Timestamp returned is itself a java.util.Date.
		if (type == java.util.Date.class) {
			return toTimestamp(value);
		}
		throw cannotConvert(value, type);
	}

	private static Number toNumber(Object value, Class<?> type) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		if (value instanceof String) {
			try {
				// The text is trimmed and parsed as a BigDecimal, so " 42 ", "-1.50" and "1e3" are
				// read as numbers, while "0x1F" throws.
				return new BigDecimal(((String) value).trim());
			} catch (NumberFormatException e) {
				throw cannotConvert(value, type);
			}
		}
		throw cannotConvert(value, type);
	}

	static Long toLong(Object value) {
		if (value == null || value instanceof Long) {
			return (Long) value;
		}
		Number number = toNumber(value, Long.class);
		// toBigInteger drops the fraction toward zero (12.9 gives 12, -12.9 gives -12).
		// longValueExact throws past the long range, for example at 2^63, and that surfaces as
		// IllegalStateException.
		if (number instanceof BigDecimal || number instanceof BigInteger) {
			try {
				return new BigDecimal(number.toString()).toBigInteger().longValueExact();
			} catch (ArithmeticException e) {
				throw cannotConvert(value, Long.class);
			}
		}
		return number.longValue();
	}

	static Integer toInteger(Object value) {
		if (value == null || value instanceof Integer) {
			return (Integer) value;
		}
		long number = toLong(value);
		// The range check runs on the long, so 3000000000 throws instead of wrapping to a negative
		// int.
		if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
			throw cannotConvert(value, Integer.class);
		}
		return (int) number;
	}

	static Short toShort(Object value) {
		if (value == null || value instanceof Short) {
			return (Short) value;
		}
		long number = toLong(value);
		if (number < Short.MIN_VALUE || number > Short.MAX_VALUE) {
			throw cannotConvert(value, Short.class);
		}
		return (short) number;
	}

	static Boolean toBoolean(Object value) {
		if (value == null || value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			// Only 1, 0, true and false are accepted, after trimming and with the words in any
			// case; yes or 2 throws.
			if (text.equals("1") || text.equalsIgnoreCase("true")) {
				return true;
			}
			if (text.equals("0") || text.equalsIgnoreCase("false")) {
				return false;
			}
		}
		throw cannotConvert(value, Boolean.class);
	}

	static BigDecimal toBigDecimal(Object value) {
		if (value == null || value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Double || value instanceof Float) {
			// valueOf goes through the double's shortest text, so 0.1 gives 0.1, not its binary
			// expansion. A Float is widened first, so 0.1f gives 0.10000000149011612.
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		// Other numbers go through their text: Integer 5 gives 5, true gives 1, and " 2.50 " gives
		// 2.50 with its scale kept.
		return new BigDecimal(toNumber(value, BigDecimal.class).toString());
	}

	static Timestamp toTimestamp(Object value) {
		if (value == null || value instanceof Timestamp) {
			return (Timestamp) value;
		}
		if (value instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) value).getTime());
		}
		if (value instanceof LocalDateTime) {
			// LocalDateTime and LocalDate carry no zone and are placed in the JVM's default zone;
			// a LocalDate becomes midnight of that day.
			return Timestamp.valueOf((LocalDateTime) value);
		}
		if (value instanceof LocalDate) {
			return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
		}
		if (value instanceof OffsetDateTime) {
			return Timestamp.from(((OffsetDateTime) value).toInstant());
		}
		if (value instanceof ZonedDateTime) {
			return Timestamp.from(((ZonedDateTime) value).toInstant());
		}
		if (value instanceof microsoft.sql.DateTimeOffset) {
			return ((microsoft.sql.DateTimeOffset) value).getTimestamp();
		}
		throw cannotConvert(value, Timestamp.class);
	}

	static Date toDate(Object value) {
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof LocalDate) {
			return Date.valueOf((LocalDate) value);
		}
		if (value instanceof Timestamp) {
			return Date.valueOf(((Timestamp) value).toLocalDateTime().toLocalDate());
		}
		// Any other value keeps toTimestamp's milliseconds, so a LocalDateTime at 23:30 gives a
		// Date that still holds 23:30.
		return new Date(toTimestamp(value).getTime());
	}

	static String toText(Object value) {
		if (value == null || value instanceof String) {
			return (String) value;
		}
		if (value instanceof byte[]) {
			throw cannotConvert(value, String.class);
		}
		if (value instanceof BigDecimal) {
			// toPlainString avoids exponent form: 1E+3 gives 1000.
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	private static IllegalStateException cannotConvert(Object value, Class<?> type) {
		// value is never null here, because every converter returns early on null. The exception
		// is returned rather than thrown, so callers write throw cannotConvert(...) and the
		// compiler sees that the branch ends.
		return new IllegalStateException("Cannot read " + value.getClass().getName() + " " + value + " as " + type.getSimpleName());
	}

}
