/*
 * Per-terminal meter-clear result with bill and ticket counts plus the terminal's identity and
 * location.
 */
package com.beldara.lgs.commands;

public class GameTerminalClearResult
{
	public DenominationCount[] BillMeters;
	public long ClearID;
	public Long PreviousClearDateTime;
	public int TicketCount;
	public long TicketCashables;
	public long TicketNonCashables;
	public long GameTerminalID;
	public String GameTerminalName;
	public String Alias;
	public String ComputerName;
	public String Zone;
	public String Bank;
	public String Area;
}
