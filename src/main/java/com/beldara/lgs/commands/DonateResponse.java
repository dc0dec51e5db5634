/*
 * Response to DonateRequest, reporting the gain and the resulting cashable, non-cashable, point
 * and generic balances.
 */
package com.beldara.lgs.commands;

public class DonateResponse
{
	public long Gain;
	public long CashableBalance;
	public long NonCashableBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	public long GenericBalance;
	public final ResponseStatus ResponseStatus;

	public DonateResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
