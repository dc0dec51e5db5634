/*
 * Immutable game terminal record with ID, names and placement that GameTerminalCache builds from a
 * joined row.
 */
package com.beldara.gameDefinition;

public class GameTerminal
{
	public final long ID;
	public final String name;
	public final String computerName;
	public final String zone;
	public final String bank;

	public GameTerminal(long ID, String name, String computerName, String zone, String bank)
	{
		this.ID = ID;
		this.name = name;
		this.computerName = computerName;
		this.zone = zone;
		this.bank = bank;
	}
}
