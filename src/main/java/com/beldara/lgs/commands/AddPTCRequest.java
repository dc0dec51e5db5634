/*
 * Request to add the given PTC value to a terminal session.
 */
package com.beldara.lgs.commands;

public class AddPTCRequest
{
	public long GameTerminalID;
	public long SessionID;
	public String PTC;
}
