package com.beldara.messaging.crs;

/**
 * CRS Service
 */
public class Game {
	public String SiteHostName;
	/**
	 * Gaming day format. UTC time in milliseconds, of an instant defined by the following equation:
	 * d * 86,400,000 where d is the number of days from the epoch to the current (gaming) day
	 */
	public long GamingDayMs;
	/**
	 * GamingDayMs above is always a whole-day multiple; day 19,000 is 1,641,600,000,000.
	 */
	public long GameID;
	public String GameName;
	public double PayoutPercentage;
}
