package com.beldara.algorithms;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

public class GamingUtils
{

  /**
   * Moving both times back shifts the day boundary. With an offset of 360, 05:59 still counts as
   * the previous gaming day.
   */
  public static boolean areDateTimesInSameGamingDay(TimeZone timezone, long gamingDayOffsetMin, long timeA, long timeB)
  {
    //Shift time by offset intentionally!
    timeA -= gamingDayOffsetMin * 60 * 1000;
    timeB -= gamingDayOffsetMin * 60 * 1000;
    
    // Offset between GMT and the given time zone, taken at the current time.
    int minOffset = (timezone.getOffset(System.currentTimeMillis()) / 60000);
    // Java's % keeps the sign, so -330 splits into -5 and -30. ZoneOffset.ofHoursMinutes needs the
    // two parts to have the same sign.
    int hours = minOffset / 60;
    int minutes = minOffset % 60;
    ZoneOffset zoneOffset = ZoneOffset.ofHoursMinutes(hours, minutes);
    
    LocalDateTime dta = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeA), zoneOffset);
    LocalDateTime dtb = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeB), zoneOffset);
    
    return dta.getYear() == dtb.getYear() && dta.getDayOfYear() == dtb.getDayOfYear();
  }
}
