package com.beldara.lgs.commands;

public class TournamentEndResultRequest{
	
	public long TournamentID;
	public String PIN;
	public long GameTerminalID;
	public PlayerRank[] PlayerRanks;//if one or more ranks with same score, 1st in array used
	/**
	 * Refers to a position in PlayerRanks, so it should stay within that array's bounds.
	 */
	public int ThisPlayerRankIndex;

	public long CashableBalance;
	public long NonCashableBalance;
	public long GenericBalance;
	public long TransactionID;
	public long Prize;
	
}
