/*
 * Converts a TimeZone's UTC offset at this moment into a ZoneOffset.
 */
package org.ralledor.utils;

import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * Static helpers for time zones.
 */
public class DateTimeUtils {

	/** The zone's offset from UTC now, daylight saving included. */
	public static ZoneOffset getOffset(TimeZone timeZone) {
		// Milliseconds become seconds: 3600000 gives +01:00, and a later call may give another
		// offset after a daylight-saving change.
		return ZoneOffset.ofTotalSeconds(timeZone.getOffset(System.currentTimeMillis()) / 1000);
	}

}
