/*
 * Response to a bingo play, reporting balances, eligibility, drawn balls and awards, progressive
 * prizes and quorum winners.
 */
package com.beldara.lgs.commands;

public class BingoPlayResponse
{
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

	/**
	 * Boxed so it can be null when no end-pattern terminal is reported.
	 */
	public Long EndPatternGameTerminalID;

	public long GamePlayID;
	public byte[] Balls;
	public long EndGameAward;
	public long Won;
	public BingoPatternAward[] BingoPatternAwards; // Indicates which patterns
													// were achieved on the card
	public ReelStopsAward[] ReelStopsAwards;
	public long FreeSpinsAwarded;
	public long PatternAwards;
	/**
	 * Both progressive prizes are boxed Long and may be null, unlike the primitive award totals
	 * that default to zero.
	 */
	public Long ProgressiveTotalPrize;
	public Long ProgressiveSeedPrize;

	public boolean progressiveWin;
	/**
	 * Nests responses of this same type, so a run of free spins can be returned inside one
	 * response.
	 */
	public BingoPlayResponse[] FreeSpinResponses;
	public GameTerminalIDAndName[] QuorumWinGameTerminals;

	/**
	 * The only final field, set by the constructor; every other field is assigned afterwards.
	 */
	public final ResponseStatus ResponseStatus;

	public BingoPlayResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}

}
