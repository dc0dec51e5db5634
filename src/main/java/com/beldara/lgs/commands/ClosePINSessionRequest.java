/*
 * Request to close the PIN session on one game terminal.
 */
package com.beldara.lgs.commands;

public class ClosePINSessionRequest
{
	public long GameTerminalID;
}
