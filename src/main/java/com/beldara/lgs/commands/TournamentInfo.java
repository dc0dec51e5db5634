/*
 * Summarizes a tournament; started and ended are boxed Longs, so either can hold null.
 */
package com.beldara.lgs.commands;

public class TournamentInfo 
{

	public PlayerRank[] playerRanks;
	public long id;
	public long prize;
	public long communityPrize;
	public Long started;
	public Long ended;
	public TournamentType tournamentType;
}
