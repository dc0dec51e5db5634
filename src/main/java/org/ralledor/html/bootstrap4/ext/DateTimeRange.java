/*
 * Parses a posted date time range in the constructor and keeps the formatter, so that range() can
 * write the same text back. startEpochMillis and endEpochMillis place each local time in the zone.
 */
package org.ralledor.html.bootstrap4.ext;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/**
 * A range of date times as a DateTimeRangePicker posts it: two date times in the given format joined by
 * the picker's separator " - ", such as "01/02/2024 06:00 AM - 01/03/2024 06:00 AM". The local times are
 * read in the given time zone; the range is half-open, the end belonging to the next range.
 */
public class DateTimeRange {

	private static final String SEPARATOR = " - ";

	private final LocalDateTime start;
	private final LocalDateTime end;
	private final ZoneId zoneId;
	private final DateTimeFormatter formatter;

	/**
	 * Throws DateTimeParseException when a date time does not match the format, and
	 * IllegalArgumentException when the text is not two date times joined by the separator.
	 */
	public DateTimeRange(String range, TimeZone timeZone, DateTimeFormatter formatter) {
		// The text must split into exactly two pieces at the separator, or the exception quotes
		// the whole input.
		String[] dateTimes = range.trim().split(SEPARATOR);
		if (dateTimes.length != 2) {
			throw new IllegalArgumentException("Not a date time range: " + range);
		}
		this.start = LocalDateTime.parse(dateTimes[0].trim(), formatter);
		this.end = LocalDateTime.parse(dateTimes[1].trim(), formatter);
		this.zoneId = timeZone.toZoneId();
		this.formatter = formatter;
	}

	public long startEpochMillis() {
		// atZone settles a local time that falls in a daylight-saving gap or overlap by the zone's
		// rules, so such times do not map back one to one.
		return start.atZone(zoneId).toInstant().toEpochMilli();
	}

	public long endEpochMillis() {
		return end.atZone(zoneId).toInstant().toEpochMilli();
	}

	/**
	 * The range written back in the same format, as the value of a DateTimeRangePicker.
	 */
	public String range() {
		// Formatting the parsed values, rather than returning the input, drops any extra spaces
		// that stood around the separator.
		return formatter.format(start) + SEPARATOR + formatter.format(end);
	}
}
