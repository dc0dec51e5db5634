/*
 * Asks to redeem an Amount for the given session, terminal and PIN.
 */
package com.beldara.lgs.commands;

public class RedeemPointsRequest {
	public long SessionID;
	public long GameTerminalID;
	public String PIN;

	public long Amount;
}
