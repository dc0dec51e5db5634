/*
 * Returns the Gain from a points redemption with cash, point and generic balances and a status
 * fixed at construction.
 */
package com.beldara.lgs.commands;

public class RedeemPointsResponse {
	public long Gain;
	public long CashableBalance;
	public long NonCashableBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	public long GenericBalance;

	public final ResponseStatus ResponseStatus;

	public RedeemPointsResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
