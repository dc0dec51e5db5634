/*
 * Request describing one game: vendor, session, game and EGM IDs, denomination and lines played,
 * cents played and won, and a UniqueID.
 */
package com.beldara.common.tp.messages;

public class GamePlayMessage extends Request
{
	public long VendorID;
	public long SessionID;
	public long GameID;
	public long EGMID;

	public long Denomination;
	public int LinesPlayed;
	public long CreditsPerLinePlayed;
	public long TotalCentsPlayed;
	public long TotalCentsWon;
	public long ProgressiveContributionCentsWon;
	
	public String UniqueID;
}
