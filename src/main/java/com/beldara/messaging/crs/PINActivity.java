package com.beldara.messaging.crs;

public class PINActivity {
	public String SiteHostName;
	/**
	 * Gaming day format. UTC time in milliseconds, of an instant defined by the following equation:
	 * d * 86,400,000 where d is the number of days from the epoch to the current (gaming) day
	 */
	public long GamingDayMs;
	public String PIN;
	public long GameID;
	public String GameName;
	public long Denomination;
	/**
	 * All monetary amounts are in cents.
	 */
	public long Sales;
	public long Prizes;
	public int FreePlays;
	public int Spins;
	public int FreeSpins;
	/**
	 * VendorID and Comps are boxed and may be null; unboxing a null throws NullPointerException.
	 */
	public Long VendorID;
	public Long Comps;
}
