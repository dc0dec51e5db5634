/*
 * Request recording one game play: stake, winnings, lines, promotions, free spins and progressive
 * details.
 */
package com.beldara.lgs.commands;

public class GamePlayRequest
{
	public long SessionID;
	public long GameTerminalID;
	public long GameID;
	public String PIN;
	public long Denomination;
	public long Sales;
	public long Won;
	public int LinesPlayed;
	public long CreditsPerLinesPlayed;
	public String UniqueID;
	public Promotions SelectedPromotions;
	/**
	 * ProgressiveMultiplier and jackpotProgressiveGameID are boxed and may be null, unlike the
	 * primitive fields that default to zero or false.
	 */
	public Double ProgressiveMultiplier;
	public int FreeSpins;
	public boolean suppressAntee;
	public String GroupUniqueID;
	public boolean debugStartTournament;
	public boolean OutOfRevenue;
	public Long jackpotProgressiveGameID;
}
