package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

/**
 * Money fields are in cents. Durations are in milliseconds, unlike the seconds used by
 * StartOutOfRevenueTournamentRequest.
 */
public class StartTournamentRequest {
	public long GameTerminalID;
	public String PIN;
	public long TournamentID;
	public long CountdownDurationMs;//Time before a tournament actually run
	public long TournamentDurationMs;
	public TournamentType TournamentType; 
	
	@Description("The base prize in cents")
	public long BasePrize; 
	
	@Description("Ticket prize in cents")
  	public long Prize;
	
  	public double[] PayoutScale;//by default if this array null or empty then 100% to the winner
  	public int Players; 
  	
  	@Description("Any accumulated progressive in cents")
  	public long ProgressivePrize;
  	
  	@Description("Community prize in cents")
  	public long CommunityPrize;
}
