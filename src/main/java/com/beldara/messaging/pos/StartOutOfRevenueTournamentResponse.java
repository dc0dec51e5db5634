/*
 * Returns the started tournament's ID alongside base status; it is 0 unless assigned.
 */
package com.beldara.messaging.pos;

public class StartOutOfRevenueTournamentResponse extends BaseResponse {
	public StartOutOfRevenueTournamentResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	}

	public long TournamentID;
}
