/*
 * Response to ClosePTCSessionRequest, whose main ticket details come from extending TicketInfo,
 * with separate non-cashable and restricted tickets.
 */
package com.beldara.lgs.commands;

public class ClosePTCSessionResponse extends TicketInfo
{
	public final ResponseStatus ResponseStatus;
	public TicketInfo NonCashablePTC;
	public TicketInfo RestrictedPTC;

	public ClosePTCSessionResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
