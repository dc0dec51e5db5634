/*
 * Describes one skill-game play by a PIN on a terminal within a session: denomination, loss,
 * misses, percentage, lines played and credits per line.
 */
package com.beldara.lgs.commands;

public class SkillGamePlayRequest {
	public long SessionID;
	public long GameTerminalID;
	public long GameID;
	public String PIN;
	public long Denomination;
	public long Loss;
	public int NumberOfMisses;
	public float Percentage;
	public int LinesPlayed;
	public long CreditsPerLinesPlayed;//credits bet 
	public String UniqueID;//follow same convention as TicketPlay
}
