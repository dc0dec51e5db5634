/*
 * Announces a tournament: its start both as Unix UTC time and as a delay, its prize parts, payout
 * ratios, type, and whether free spins are paid.
 */
package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

public class TournamentAnnouncement {
	  @Description("Unix UTC datetime")
	  public long StartDateTime;
	  public long StartsInMs;
	  public long TournamentID;
	  public long StartDelayMs;
	  public long Prize;
	  public long ProgressivePrize;
	  public long CommunityPool;
	  public double[] PayoutRatios;
	  public TournamentType TournamentType;
	  public boolean PaidFreeSpins;
}
