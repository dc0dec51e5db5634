/*
 * Pairs a game terminal's ID with its name.
 */
package com.beldara.lgs.commands;

public class GameTerminalIDAndName
{
	public long GameTerminalID;
	public String GameTerminalName;
}
