/*
 * Bundles what a client needs about promotions: random-winner ranks, current prize amounts, and
 * the prize options for each promotion kind. It also holds the tournament, random-winner and
 * pay-em-all announcements, tournament readiness, the tournament type and a paid-free-spins flag.
 */
package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

public class GetTournamentAnnouncementResponse {
	public final ResponseStatus responseStatus;
	public PlayerRank[] RandomWinnerPlayerRanks; 
	/**
	 * Prize fields are boxed Long, so each can be left null instead of defaulting to zero.
	 */
	public Long ProgressiveTournamentPrize1;
	public Long ProgressiveTournamentPrize2;
	public Long NoProgressiveTournamentPrize;
	public Long RandomWinnerPrize;
	public Long CommunityPool;
	public Long PayEmAllPrize;
	public RandomWinnerPrize[] AvailableRandomWinnerPrizes;
	public WinnerTakesAllPrize[] AvailableWinnerTakesAllPrizes;
	public ProgressiveTournamentPrize[] AvailableProgressiveTournamentPrizes;
	public TournamentAnnouncement TournamentAnnouncement;
	public RandomWinnerAnnouncement RandomWinnerAnnouncement;
	public PayEmAllAnnouncement PayEmAllAnnouncement;
	@Description("1 is start")
	public Double TournamentReadiness;
	public TournamentType TournamentType;
	public Boolean PaidFreeSpins;

	public GetTournamentAnnouncementResponse(ResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
	}
}
