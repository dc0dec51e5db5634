/*
 * Pushes an updated array of player ranks for random-winner ranking.
 */
package com.beldara.lgs.commands;

public class RandomWinnerRankingUpdateRequest {
	
	public PlayerRank[] PlayerRanks;
}
