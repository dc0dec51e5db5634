/*
 * Response to AssignGamesRequest, listing the assigned games as the commands-package Game type.
 */
package com.beldara.lgs.commands;

public class AssignGamesResponse
{
	public Game[] Games;
	public final ResponseStatus ResponseStatus;

	public AssignGamesResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
