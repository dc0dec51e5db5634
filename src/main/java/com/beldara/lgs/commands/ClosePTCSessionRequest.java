/*
 * Request to close a PTC session on a terminal.
 */
package com.beldara.lgs.commands;

public class ClosePTCSessionRequest
{
	public long GameTerminalID;
	public long SessionID;
}
