/*
 * Response to GamePlayRequest, reporting balances, progressive prizes, eligibility and tournament
 * flags, the out-of-revenue state and an optional IRS ticket.
 */
package com.beldara.lgs.commands;

public class GamePlayResponse
{
	public long TotalBalance;
	public long CashableBalance;
	public long NonCashableBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	public long ProgressiveTotalPrize;
	public long ProgressiveBasePrize;
	public long GenericBalance;
	public long DebugAntee;
	public boolean RandomWinnerEligible;
	public boolean TournamentEligible;
	public boolean TournamentCoinWinner;
	public boolean TournamentPlay;
	public boolean OutOfRevenue;
	/**
	 * Reference field, so it stays null unless an IRS ticket is set after construction.
	 */
	public TicketInfo IRSTicket;
	public final ResponseStatus ResponseStatus;

	public GamePlayResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
