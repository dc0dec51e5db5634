/*
 * Returns a newly opened PTC session's ID and its cash, point, generic and total balances,
 * together with its eligibility flags. It also carries the conversion factors, messages and a
 * status fixed at construction; unlike the PIN session response, it has no tournament prizes.
 */
package com.beldara.lgs.commands;

public class OpenPTCSessionResponse {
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

	public final ResponseStatus ResponseStatus;

	public OpenPTCSessionResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
