/*
 * Returns a progressive win Amount with the cashable, non-cashable and generic balances and a
 * status set by the constructor.
 */
package com.beldara.lgs.commands;

public class ProgressiveWinResponse {
	
	public long CashableBalance;
	public long NonCashableBalance;
	public long GenericBalance;
	public long Amount;
	
	public final ResponseStatus ResponseStatus;
	
	public ProgressiveWinResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
	
}
