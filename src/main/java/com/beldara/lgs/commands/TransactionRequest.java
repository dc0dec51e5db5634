/*
 * Identifies a transaction by its string id, with its session and game terminal.
 */
package com.beldara.lgs.commands;

public class TransactionRequest {
	public String TransactionID;
	public long SessionID;
	public long GameTerminalID;
}
