/*
 * Request for the bingo game definition of one game on one terminal.
 */
package com.beldara.lgs.commands;

public class GetBingoGameDefinitionRequest
{
	public long GameTerminalID;
	public long GameID;
}
