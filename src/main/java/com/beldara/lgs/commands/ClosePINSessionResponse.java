/*
 * Response to ClosePINSessionRequest, returning the closed PIN and the terminal's unique ID.
 */
package com.beldara.lgs.commands;

public class ClosePINSessionResponse
{
	public String PIN;
	public String GameTerminalUniqueID;
	public final ResponseStatus ResponseStatus;

	public ClosePINSessionResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
