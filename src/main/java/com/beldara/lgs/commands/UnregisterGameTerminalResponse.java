/*
 * Carries only the unregister status, fixed once at construction.
 */
package com.beldara.lgs.commands;

public class UnregisterGameTerminalResponse {
	
	public final ResponseStatus ResponseStatus;
	public UnregisterGameTerminalResponse(ResponseStatus ResponseStatus)
	{
		this.ResponseStatus = ResponseStatus;
	}
	
}
