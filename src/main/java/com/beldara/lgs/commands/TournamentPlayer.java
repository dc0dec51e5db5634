/*
 * One player's standing: PIN, terminal name, zone, bank, score and rank.
 */
package com.beldara.lgs.commands;

public class TournamentPlayer {

	public String PIN;
	public String GameTerminalName; 
	public String Zone;
	public String Bank; 
	public long Score; 
	public long Rank;
}
