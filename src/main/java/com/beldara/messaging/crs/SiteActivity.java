package com.beldara.messaging.crs;

/**
 * CRS Service
 */
public class SiteActivity {
	public String SiteHostName;
	/**
	 * Gaming day format. UTC time in milliseconds, of an instant defined by the following equation:
	 * d * 86,400,000 where d is the number of days from the epoch to the current (gaming) day
	 */
	public long GamingDayMs;
	/**
	 * Every total below is a boxed Long or Integer, so any of them may be null. Check before
	 * summing or unboxing, or a NullPointerException follows.
	 */
	public Long TotalSales;
	public Long TotalPrizes;
	public Long TotalDeposits;
	public Long TotalWithdrawals;
	public Long TotalFills;
	public Long TotalBleeds;
	public Long TotalComps;
	public Long TotalAdjustments;
	public Long TotalCashInBA;
	public Integer TotalSpins;
	public Integer TotalFreeSpins;
	public Integer TotalFreePlays;
	public Long TotalAnte;
	public Long TotalTournamentRewards;
	public Long TotalRandomRewards;
	public Long TotalBounceBacks;
}
