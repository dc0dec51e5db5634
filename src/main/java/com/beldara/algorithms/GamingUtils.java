/*
 * Decides whether two epoch-millisecond instants fall on the same gaming day in a given time zone.
 * A gaming day is a calendar day whose start is moved later by a number of minutes.
 */
package com.beldara.algorithms;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.TimeZone;

public class GamingUtils
{

  public static boolean areDateTimesInSameGamingDay(TimeZone timezone, long gamingDayOffsetMin, long timeA, long timeB)
  {
    //Shift time by offset intentionally!
    timeA -= gamingDayOffsetMin * 60 * 1000;
    timeB -= gamingDayOffsetMin * 60 * 1000;
    
    // Both instants are moved back by the offset before conversion. With an offset of 360 minutes,
    // 05:59 local becomes 23:59 of the previous date, while 06:00 becomes 00:00 of its own date.
    LocalDateTime dta = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeA), timezone.toZoneId());
    LocalDateTime dtb = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeB), timezone.toZoneId());
    
    // Year plus day-of-year identifies a single date, so instants in the same month and day of
    // different years do not match.
    return dta.getYear() == dtb.getYear() && dta.getDayOfYear() == dtb.getDayOfYear();
  }
}
