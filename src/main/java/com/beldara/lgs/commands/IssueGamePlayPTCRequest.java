/*
 * Names the terminal and session for which a PTC is to be issued.
 */
package com.beldara.lgs.commands;

public class IssueGamePlayPTCRequest {
	public long GameTerminalID;
	public long SessionID;
	public String UniqueID;	// For idempotency

}
