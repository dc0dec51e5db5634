/*
 * Offers stateless helpers for formatting times and durations, joining and splitting text, and
 * reading the host name and a hardware address. The two formatters are the only shared state, and
 * they are immutable, so the methods can be called in any order and from any thread.
 */
package org.ralledor.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Static helpers for text, time and the local machine.
 */
public class Utils {

	private static final DateTimeFormatter LOCAL_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * The zone is needed because an Instant has no calendar fields of its own: without it,
	 * formatting an Instant throws. With UTC, the literal Z is correct.
	 */
	private static final DateTimeFormatter UTC_DATE_TIME = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	/**
	 * The current local date and time, such as 2024-05-01 13:45:10.250.
	 */
	public static String nowToLocalDateTimeString() {
		// Uses the JVM's default time zone, and the text carries no offset.
		return LocalDateTime.now().format(LOCAL_DATE_TIME);
	}

	/**
	 * The parts joined by the separator: {"a","b"} and ", " give "a, b"; no parts give "".
	 */
	public static String combine(String[] parts, String separator) {
		// Null elements are written as "null".
		return String.join(separator, parts);
	}

	/** True when both are null or both hold the same text. */
	public static boolean equals(String a, String b) {
		return Objects.equals(a, b);
	}

	public static String getLocalHostName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * The hardware address of the first (lowest index) network interface that is up, not loopback
	 * and has one, as upper-case hex pairs joined by '-', such as 00-1A-2B-3C-4D-5E.
	 */
	public static String getMacAddress() throws SocketException {
		List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		// Sorting by index makes the choice repeatable, because getNetworkInterfaces promises no
		// order.
		interfaces.sort(Comparator.comparingInt(NetworkInterface::getIndex));
		for (NetworkInterface networkInterface : interfaces) {
			if (!networkInterface.isUp() || networkInterface.isLoopback()) {
				continue;
			}
			byte[] address = networkInterface.getHardwareAddress();
			if (address == null || address.length == 0) {
				continue;
			}
			StringBuilder b = new StringBuilder();
			for (byte value : address) {
				if (b.length() > 0) {
					b.append('-');
				}
				// Masking gives 0 to 255, so each byte prints as exactly two digits: -85 becomes
				// AB.
				b.append(String.format("%02X", value & 0xFF));
			}
			return b.toString();
		}
		// Also thrown when every interface is down, is loopback or has no address.
		throw new SocketException("No network interface with a hardware address");
	}

	/** The instant in the system time zone. */
	public static LocalDateTime millisToLocalDateTime(long millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
	}

	/**
	 * A duration in words, to the second, such as "1 day 1 hour 1 minute 1 second" for 90061000 or
	 * "0 seconds" below one second. Zero units are left out; a negative duration starts with '-'.
	 */
	public static String millisToNiceDurationString(long millis) {
		// Division truncates toward zero before the sign is dropped, so -1500 gives "-1 second"
		// and -999 gives "0 seconds" with no sign.
		long seconds = Math.abs(millis / 1000);
		// Worked example: 90061000 ms is 90061 s, which gives 1 day, 90061 / 3600 % 24 = 1 hour,
		// 90061 / 60 % 60 = 1 minute and 1 second.
		long[] counts = { seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60 };
		String[] units = { "day", "hour", "minute", "second" };
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] != 0) {
				// Any count other than 1 takes an s: 2 gives "2 hours".
				words.add(counts[i] + " " + units[i] + (counts[i] == 1 ? "" : "s"));
			}
		}
		if (words.isEmpty()) {
			return "0 seconds";
		}
		return (millis < 0 ? "-" : "") + String.join(" ", words);
	}

	/**
	 * The instant as an ISO-8601 UTC date and time with milliseconds, such as
	 * 2024-05-01T13:45:10.250Z (readable by ZonedDateTime.parse).
	 */
	public static String millisToUTCDateTimeString(long millis) {
		return UTC_DATE_TIME.format(Instant.ofEpochMilli(millis));
	}

	/**
	 * The non-empty pieces between the separators: "a::b:" on ':' gives "a", "b".
	 */
	public static String[] split(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		// Trace for "a::b:". The separator at 1 adds "a". The one at 2 sits right after the
		// previous separator and adds nothing. The one at 4 adds "b", and start becomes 5, the
		// length, so no tail is added. Empty text gives an empty array.
		while ((index = text.indexOf(separator, start)) >= 0) {
			if (index > start) {
				parts.add(text.substring(start, index));
			}
			start = index + 1;
		}
		if (start < text.length()) {
			parts.add(text.substring(start));
		}
		return parts.toArray(new String[parts.size()]);
	}

}
