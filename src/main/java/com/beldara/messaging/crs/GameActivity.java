package com.beldara.messaging.crs;

public class GameActivity {
	public String SiteHostName;	// Assigned site host name.
	/**
	 * Gaming day format. UTC time in milliseconds, of an instant defined by the following equation:
	 * d * 86,400,000 where d is the number of days from the epoch to the current (gaming) day
	 */
	public long GamingDayMs;
	public long GameID;
	public String GameName;
	public long GameTerminalID;
	public long Denomination;
	/**
	 * All monetary values are represented in cents.
	 */
	public long Sales;
	public long Ante;
	public long Prizes;
	public int Spins;
	public int FreeSpins;
	public int FreePlays;
	public int Players;
	/**
	 * Comps is a boxed Long and may be null, unlike the primitive counters above, which default to
	 * zero.
	 */
	public Long Comps;
}
