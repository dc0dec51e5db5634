/*
 * Response to AddPTCRequest, reporting the resulting balances and the cash amounts added, with a
 * fixed status and optional error message.
 */
package com.beldara.lgs.commands;

public class AddPTCResponse
{
	public long CashableCashBalance;
	public long NonCashableCashBalance;
	public long GenericCashBalance;
	public long CashableCash;
	public long NonCashableCash;
	public long GenericCash;
	public final ResponseStatus ResponseStatus;
	public final String ErrorMessage;

	/**
	 * Chains to the two-argument constructor with a null ErrorMessage, so callers that only report
	 * a status never carry error text.
	 */
	public AddPTCResponse(ResponseStatus responseStatus)
	{
		this(responseStatus, null);
	}

	public AddPTCResponse(ResponseStatus responseStatus, String errorMessage)
	{
		ResponseStatus = responseStatus;
		this.ErrorMessage = errorMessage;
	}
}
