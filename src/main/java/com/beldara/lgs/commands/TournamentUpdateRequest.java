/*
 * Carries the current player ranks of a tournament with the PIN, terminal and tournament type they
 * concern.
 */
package com.beldara.lgs.commands;

public class TournamentUpdateRequest {
	public long TournamentID;
	public String PIN;
	public long GameTerminalID;
	public PlayerRank[] PlayerRanks;
	public int ThisPlayerRankIndex;
	public TournamentType TournamentType;
}
