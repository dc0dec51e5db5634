/*
 * Reports a random-winner award for a ticket, terminal and PIN. It carries the prize, multiplier,
 * character number, two separate free-spin flags, three balances and a transaction ID.
 */
package com.beldara.lgs.commands;

public class RandomWinnerRequest {
	public long TicketID;
	public long Prize;
	public long Multiplier;
	public long GameTerminalID;
	public String PIN;
	public int CharacterNumber;
	public boolean freeSpins;
	public long CashableBalance;
	public long NonCashableBalance;
	public long GenericBalance;
	public long TransactionID;
	public boolean PaidFreeSpins;
}
