package org.ralledor.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Static helpers for text and time.
 */
public class Utils {

	private static final DateTimeFormatter LOCAL_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * The current local date and time, such as 2024-05-01 13:45:10.250.
	 */
	public static String nowToLocalDateTimeString() {
		return LocalDateTime.now().format(LOCAL_DATE_TIME);
	}

}
