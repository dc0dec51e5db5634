/*
 * One bingo play's outcome: card numbers, drawn balls, end-game and pattern awards, free-spin and
 * bonus state, quorum winners, and the progressive versus non-progressive amounts.
 */
package com.beldara.lgs.commands;

public class BingoPlay
{
	public long gamePlayID;
	public long gameID;
	public byte[][] cardNumbers;
	public byte[] balls;
	public long endGameAward;
	public boolean progressiveWin;
	public long freeSpins;
	public int freeSpinsRemaining;
	public long patternAwards;
	public boolean freeSpin;
	public boolean bonus;
	public long[] QuorumWinGameTerminalIDs;
	public BingoPatternAward[] interimAwards;
	public ReelStopsAward[] reelStopsAwards;
	public long progressiveAmount;
	public long nonProgressiveAmount;
}
