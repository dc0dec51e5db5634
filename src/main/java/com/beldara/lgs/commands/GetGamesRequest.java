/*
 * Names, by GameTerminalID, the game terminal whose games are being requested.
 */
package com.beldara.lgs.commands;

public class GetGamesRequest {
	public long GameTerminalID;
}
