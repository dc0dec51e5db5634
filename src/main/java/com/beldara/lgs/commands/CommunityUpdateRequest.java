/*
 * Community state update with random-winner ranks, prize pools and available prize lists.
 */
package com.beldara.lgs.commands;

public class CommunityUpdateRequest
{
	public PlayerRank[] RandomWinnerPlayerRanks;
	/**
	 * The prize fields are boxed Long, so each can be null, leaving that prize unreported in this
	 * update.
	 */
	public Long progressiveTournamentPrize1;
	public Long progressiveTournamentPrize2;
	public Long noProgressiveTournamentPrize;
	public Long randomWinnerPrize;
	public Long communityPool;
	public RandomWinnerPrize[] availableRandomRewardPrizes;
	public WinnerTakesAllPrize[] availableWinnerTakesAllPrizes;
	public ProgressiveTournamentPrize[] availableProgressiveTournamentPrizes;
	public Long payEmAllPrize;
}
