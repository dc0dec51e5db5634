/*
 * Gives a terminal id and the new name for that terminal.
 */
package com.beldara.lgs.commands;

public class UpdateGameTerminalInfoRequest {

	public long GameTerminalID; 
	public String GameTerminalName;
	
}
