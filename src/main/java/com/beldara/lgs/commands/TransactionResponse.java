/*
 * Returns a transaction's status, final and set by the constructor, with cash and point balances
 * split into cashable, non-cashable and generic.
 */
package com.beldara.lgs.commands;

public class TransactionResponse {
	public long CashableBalance;
	public long NonCashableBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	public long GenericBalance;
	
	public final ResponseStatus ResponseStatus;
	public TransactionResponse(ResponseStatus ResponseStatus)
	{
		this.ResponseStatus = ResponseStatus;
	}
}
