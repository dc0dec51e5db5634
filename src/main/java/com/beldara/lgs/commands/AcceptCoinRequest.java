/*
 * Request to accept a coin for a session, carrying the current balances and prize.
 */
package com.beldara.lgs.commands;

public class AcceptCoinRequest
{
	public long SessionID;
	public long GameTerminalID;
	public long GameID;
	public String PIN;
	public long CashableBalance;
	public long NonCashableBalance;
	public long GenericBalance;
	public long Prize;
}
