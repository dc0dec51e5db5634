/*
 * Groups tournament prize amounts as boxed Longs, so any may be null, alongside random-winner
 * ranks.
 */
package com.beldara.lgs.commands;

public class TournamentPrizes {

	public PlayerRank[] RandomWinnerPlayerRanks;
	public Long progressiveTournamentPrize1;//in cents
	public Long progressiveTournamentPrize2;
	public Long noProgressiveTournamentPrize;
	public Long randomWinnerPrize;
	public Long communityPool;
}
