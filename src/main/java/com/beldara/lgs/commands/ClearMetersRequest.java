/*
 * Request to clear a terminal's meters, naming the agent and whether to clear its bank.
 */
package com.beldara.lgs.commands;

public class ClearMetersRequest
{
	public long GameTerminalID;
	public String Agent;
	public boolean ClearBank;
}
