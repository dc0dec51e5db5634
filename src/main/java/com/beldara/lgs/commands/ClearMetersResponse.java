/*
 * Response to ClearMetersRequest, giving aggregate bill and ticket meters, clear times and ID,
 * plus one result per cleared terminal.
 */
package com.beldara.lgs.commands;

public class ClearMetersResponse
{
	public DenominationCount[] BillMeters;
	public int TicketCount;
	public long TicketCashables;
	public long TicketNonCashables;
	/**
	 * Boxed so it can be null when no earlier clear time is reported, whereas ClearDateTime is
	 * always present.
	 */
	public Long PreviousClearDateTime;
	public long ClearDateTime;
	public long ClearID;
	public GameTerminalClearResult[] GameTerminalClearResults;
	public final ResponseStatus ResponseStatus;

	public ClearMetersResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
