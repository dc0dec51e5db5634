/*
 * Request that assigns the listed game IDs to one game terminal.
 */
package com.beldara.lgs.commands;

public class AssignGamesRequest
{
	public long GameTerminalID;
	public long[] GameIDs;
}
