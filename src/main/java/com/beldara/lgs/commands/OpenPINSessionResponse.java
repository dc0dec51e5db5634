/*
 * Returns a newly opened PIN session's ID and its cash, point, generic and total balances,
 * together with its promotion eligibility flags. It also carries the sales-to-points and
 * points-to-credits factors, messages, tournament prizes and a status fixed at construction.
 */
package com.beldara.lgs.commands;

public class OpenPINSessionResponse {
	public long SessionID;
	public long CashableBalance;
	public long NonCashableBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	public long GenericBalance;
	public long TotalBalance;
	public boolean RandomWinnerEligible;
	public boolean TournamentEligible;
	public boolean PromotionEligible;
	public double SalesToPointsFactor;
	public double PointsToCreditsFactor;
	public String[] Messages; //Just some special messages
	public TournamentPrize[] TournamentPrizes;

	public final ResponseStatus ResponseStatus;

	public OpenPINSessionResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
