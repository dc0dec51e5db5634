/*
 * Request linking a player PIN to a terminal session, with chosen promotions.
 */
package com.beldara.lgs.commands;

public class AssociatePINRequest
{
	public long GameTerminalID;
	public long SessionID;
	public String PIN;
	public Promotions SelectedPromotions;
}
