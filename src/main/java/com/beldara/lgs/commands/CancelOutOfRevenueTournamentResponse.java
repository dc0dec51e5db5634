/*
 * Response to cancelling an out-of-revenue tournament, carrying the affected tournament's ID.
 */
package com.beldara.lgs.commands;

public class CancelOutOfRevenueTournamentResponse
{
	public final ResponseStatus ResponseStatus;

	public long TournamentID;

	public CancelOutOfRevenueTournamentResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
