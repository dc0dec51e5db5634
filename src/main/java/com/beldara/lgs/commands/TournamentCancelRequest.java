/*
 * Identifies a tournament to cancel together with a PIN and game terminal id.
 */
package com.beldara.lgs.commands;

public class TournamentCancelRequest
{
	public long TournamentID;
	public String PIN;
	public long GameTerminalID;
}
