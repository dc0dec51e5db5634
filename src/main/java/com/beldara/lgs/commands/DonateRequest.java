/*
 * Request for a player session to donate the given amount.
 */
package com.beldara.lgs.commands;

public class DonateRequest
{
	public long SessionID;
	public long GameTerminalID;
	public String PIN;
	public long Amount;
}
