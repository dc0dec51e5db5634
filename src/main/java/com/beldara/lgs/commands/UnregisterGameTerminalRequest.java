/*
 * Names by id the game terminal to unregister.
 */
package com.beldara.lgs.commands;

public class UnregisterGameTerminalRequest {

	public long GameTerminalID;
}
