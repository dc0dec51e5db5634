/*
 * Returns a reel football play's outcome. This covers balances, free spins remaining and awarded,
 * eligibility and tournament flags, the win and optional progressive prizes. It also holds the
 * reel stops award, the football event with its type and player team, and a status fixed at
 * construction.
 */
package com.beldara.lgs.commands;

public class ReelFootballPlayResponse {

	public long TotalBalance;
	public long CashableBalance;
	public long NonCashableBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	public long GenericBalance;
	public int FreeSpinsRemaining;
	public long DebugAntee;
	public boolean RandomWinnerEligible;
	public boolean TournamentEligible;
	public boolean TournamentCoinWinner;
	public boolean TournamentPlay;
	public long FootbalPlayID;

	public long Won;
	public long FreeSpinsAwarded;
	/**
	 * Boxed, so these two progressive prize fields can be left null rather than zero.
	 */
	public Long ProgressiveTotalPrize;
	public Long ProgressiveSeedPrize;

	public ReelStopsAward ReelStopsAward;
	public ReelFootballEvent ReelFootballEvent;
	public String PlayerTeam;
	public ReelFootballEventType ReelFootballEventType;

	public final ResponseStatus ResponseStatus;

	public ReelFootballPlayResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
