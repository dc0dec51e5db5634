/*
 * Names the session, PIN and game terminal to log out.
 */
package com.beldara.lgs.commands;

public class LogoutRequest {
	public long SessionID;
	public String PIN;
	public long GameTerminalID;
}
