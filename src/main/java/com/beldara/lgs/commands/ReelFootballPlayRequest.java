/*
 * Submits one reel football play for a session, terminal and game, with denomination, sales, win,
 * lines and credits per line. It also carries a UniqueID, the selected promotions and several spin
 * and debug flags.
 */
package com.beldara.lgs.commands;

public class ReelFootballPlayRequest {
	public long SessionID;
	public long GameTerminalID;
	public long GameID;

	public String PIN;

	public long Denomination;

	public long Sales;
	public long Won;

	public int LinesPlayed;
	public long CreditsPerLinesPlayed;

	public String UniqueID;

	public Promotions SelectedPromotions; // What promotions the player/player's BigSwitch has activated

	public boolean FreeSpin;
	public boolean SuperSpin;
	public boolean suppressAntee;
	public boolean debugStartTournament;
	public boolean OutOfRevenue;
}
