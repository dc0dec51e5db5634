/*
 * One ranking entry: terminal, PIN, game, score, prize, zero-based position, creation value, and
 * nullable Closed and HandPaid values.
 */
package com.beldara.lgs.commands;

public class PlayerRank	{
	public String GameTerminalName;
	public long Score;
	public String PIN;
	public long Created;
	public String GameName;
	public long Prize;
	public long RankIndex;	// Index is 0-based   
	public Long Closed;		// null = ongoing
	public Long HandPaid;
}
