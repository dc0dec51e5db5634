package com.beldara.messaging.crs;

public class GameTerminalActivity {
	public String SiteHostName;
	/**
	 * Gaming day format. UTC time in milliseconds, of an instant defined by the following equation:
	 * d * 86,400,000 where d is the number of days from the epoch to the current (gaming) day
	 */
	public long GamingDayMs;
	public long GameTerminalID;
	public String GameTerminalName;
	public String Zone;
	public String Bank;
	/**
	 * These three totals are boxed and may be null, so check before unboxing to avoid a
	 * NullPointerException.
	 */
	public Long CashInBA;
	public Long TicketInBA;
	public Long TicketOutBA;
}
