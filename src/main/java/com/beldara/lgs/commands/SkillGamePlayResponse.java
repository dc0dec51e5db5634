/*
 * Returns the play status and resulting balances; the status field is not final, so it can be
 * changed after construction.
 */
package com.beldara.lgs.commands;

public class SkillGamePlayResponse {
	public ResponseStatus ResponseStatus;
	public long CashableBalance;
	public long NonCashableBalance;
	public long GenericBalance;
	public long TotalBalance;//sum of the balances
	
	public SkillGamePlayResponse(ResponseStatus ResponseStatus)
	{
		this.ResponseStatus = ResponseStatus;
	}
}
