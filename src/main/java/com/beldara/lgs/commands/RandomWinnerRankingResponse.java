/*
 * Returns an array of player ranks for random-winner ranking.
 */
package com.beldara.lgs.commands;

public class RandomWinnerRankingResponse {

	public PlayerRank[] PlayerRanks;
}
