/*
 * Gathers independent static helpers: hex text, big-endian writes of ints and longs into the
 * caller's arrays, null and blank tests, lenient long parsing, null defaults, and unboxing a Short
 * list.
 */
package org.ralledor.utils;

import java.util.HexFormat;
import java.util.List;

/**
 * Static helpers for nulls, parsing and big-endian bytes.
 */
public class TypeUtils {

	/** The bytes in order as upper-case hex, two digits each: {0x0A, (byte) 0xFF} gives "0AFF". */
	public static String bigEndianByteArrayToHexString(byte[] bytes) {
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}

	/** Writes the 4 bytes of value, most significant first, at bytes[offset..offset+3]. */
	public static void bigEndianIntToBytes(int value, byte[] bytes, int offset) {
		for (int i = 3; i >= 0; i--) {
			// Fills from the last byte backward, taking the low 8 bits each round before the
			// unsigned shift: 0x01020304 gives 01 02 03 04. offset+3 must lie inside the array.
			bytes[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	/** Writes the 8 bytes of value, most significant first, at bytes[offset..offset+7]. */
	public static void bigEndianLongToBytes(long value, byte[] bytes, int offset) {
		for (int i = 7; i >= 0; i--) {
			// Works as the int version does, over 8 bytes; offset+7 must lie inside the array.
			bytes[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** True for null, "" and text of white space only. */
	public static boolean isNullOrSpace(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNullOrZero(Long v) {
		// The unboxing comparison runs only after the null test, so null never throws here.
		return v == null || v == 0;
	}

	/** False for null. */
	public static boolean isTrue(Boolean v) {
		return v != null && v;
	}

	/** The number in s (surrounding blanks ignored), or defaultValue if s is null or not a long. */
	public static long parseLong(String s, long defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			// Trimmed, then parsed in base 10: " 12 " gives 12, while "1.5", "0x10" and a value
			// past Long.MAX_VALUE give the default.
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static <V> V replaceIfNull(V value, V replacement) {
		return value == null ? replacement : value;
	}

	public static int replaceNullWithZero(Integer v) {
		return v == null ? 0 : v;
	}

	public static long replaceNullWithZero(Long v) {
		return v == null ? 0 : v;
	}

	public static short replaceNullWithZero(Short v) {
		return v == null ? 0 : v;
	}

	public static short[] shortListToArray(List<Short> list) {
		short[] array = new short[list.size()];
		for (int i = 0; i < array.length; i++) {
			// Each element is unboxed, so a null in the list throws NullPointerException.
			array[i] = list.get(i);
		}
		return array;
	}

}
