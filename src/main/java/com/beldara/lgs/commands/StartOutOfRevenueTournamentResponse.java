/*
 * Returns the start status, fixed at construction, and the new tournament id, which is 0 until
 * set.
 */
package com.beldara.lgs.commands;

public class StartOutOfRevenueTournamentResponse {
	public final ResponseStatus ResponseStatus;
	public long TournamentID;
	public StartOutOfRevenueTournamentResponse(ResponseStatus responseStatus) {
		this.ResponseStatus = responseStatus;
	}
}
