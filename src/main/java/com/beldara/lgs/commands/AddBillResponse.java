/*
 * Response to AddBillRequest; the status is fixed at construction, while the cashable and
 * non-cashable balances are filled in afterwards.
 */
package com.beldara.lgs.commands;

public class AddBillResponse
{
	public long CashableCashBalance;
	public long NonCashableCashBalance;
	public final ResponseStatus ResponseStatus;

	public AddBillResponse(ResponseStatus responseStatus)
	{
		this.ResponseStatus = responseStatus;
	}
}
