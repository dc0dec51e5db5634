/*
 * Parses a posted date range text once, in the constructor, into two LocalDates and a ZoneId. The
 * other methods turn these on demand into epoch milliseconds at the start of a day in that zone.
 * endEpochMillis gives an inclusive bound, and dateAfterEndEpochMillis(1) gives the matching
 * exclusive one.
 */
package org.ralledor.html.bootstrap4.ext;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/**
 * A range of whole days as a DateTimeRangePicker posts it: two dates in the given format joined by the
 * picker's separator " - ", such as "01/02/2024 - 01/08/2024". The epoch milliseconds are those of the
 * start of the days in the given time zone.
 */
public class DateRange {

	private static final String SEPARATOR = " - ";

	private final LocalDate start;
	private final LocalDate end;
	private final ZoneId zoneId;

	/**
	 * Throws DateTimeParseException when a date does not match the format, and IllegalArgumentException
	 * when the text is not two dates joined by the separator.
	 */
	public DateRange(String range, TimeZone timeZone, DateTimeFormatter formatter) {
		// Trimming first drops outer spaces. split reads the separator as a regular expression,
		// and this one matches only itself. A single date, or three pieces, is refused.
		String[] dates = range.trim().split(SEPARATOR);
		if (dates.length != 2) {
			throw new IllegalArgumentException("Not a date range: " + range);
		}
		this.start = LocalDate.parse(dates[0].trim(), formatter);
		this.end = LocalDate.parse(dates[1].trim(), formatter);
		this.zoneId = timeZone.toZoneId();
	}

	/**
	 * The start of the first day.
	 */
	public long startEpochMillis() {
		// The start of the day follows the zone's rules: in a zone one hour ahead of UTC, the
		// result is 3,600,000 ms before UTC midnight of the same calendar day.
		return start.atStartOfDay(zoneId).toInstant().toEpochMilli();
	}

	/**
	 * The start of the last day, which the range includes.
	 */
	public long endEpochMillis() {
		return end.atStartOfDay(zoneId).toInstant().toEpochMilli();
	}

	/**
	 * The start of the day the given number of days after the last day; with 1 this is the end of the
	 * last day, an exclusive bound.
	 */
	public long dateAfterEndEpochMillis(long days) {
		return end.plusDays(days).atStartOfDay(zoneId).toInstant().toEpochMilli();
	}
}
