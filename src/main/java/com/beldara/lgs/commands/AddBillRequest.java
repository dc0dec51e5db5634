/*
 * Request to credit an inserted bill of the given denomination to a terminal session.
 */
package com.beldara.lgs.commands;

public class AddBillRequest
{
	public long GameTerminalID;
	public long SessionID;
	public String TransactionID;
	public long Denomination;
}
